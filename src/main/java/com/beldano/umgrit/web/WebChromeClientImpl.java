/*
 * Handles a WebView's file picking, media permission and location prompts on behalf of one
 * Activity. File requests start a camera, gallery or system picker through startActivityForResult
 * with REQUEST_SELECT_FILE. The WebView's callback waits in the static uploadMessage, so code that
 * handles the activity result can deliver the chosen Uris. Camera capture gets an output Uri from
 * getFileUri, and location prompts wait on a runtime permission request before answering the page.
 */
package com.beldano.umgrit.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.beldano.umgrit.R;
import com.beldano.umgrit.config.HostConfig;
import com.beldano.umgrit.utils.FileUtils;
import com.beldano.umgrit.utils.PermissionsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WebChromeClientImpl extends WebChromeClient {
    public static ValueCallback<Uri> mUploadMessage;
    public static final int FILECHOOSER_RESULTCODE = 2;

    public static ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;

    // 请求code
    public static final int REQUEST_CODE_CHOOSE = 1000;

    private Activity mContext;



    public WebChromeClientImpl(Activity mContext) {
        this.mContext = mContext;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The WebView expects each callback to be answered once, so a still-pending one is settled
        // with null before it is replaced.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }

        uploadMessage = filePathCallback;
        Intent intent;
        if (fileChooserParams.isCaptureEnabled()) {
            String[] types = fileChooserParams.getAcceptTypes();
            if (types.length > 0 && types[0].contains("video")) {
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            } else {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri = getFileUri(intent);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
        } else {
            String[] types = fileChooserParams.getAcceptTypes();
            // getPickIntent with pic true always adds a gallery intent, so it never returns null
            // here.
            if (types.length > 0 && types[0].contains("image")) {
                intent = getPickIntent(true, true, null);
            } else {
                intent = fileChooserParams.createIntent();
            }
        }


        try {
            mContext.startActivityForResult(intent, REQUEST_SELECT_FILE);
        } catch (ActivityNotFoundException e) {
            // Returning false hands the request back to the WebView, so the callback is dropped
            // without being called.
            uploadMessage = null;
            Toast.makeText(mContext, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Only the app's own web host gets the camera and microphone.
        Uri origin = request.getOrigin();
        // Compares scheme plus host and port exactly with HostConfig.apiBase(), then grants every
        // resource the page asked for; any other origin is denied.
        if ((origin.getScheme() + "://" + origin.getEncodedAuthority()).equals(HostConfig.apiBase())) {
            request.grant(request.getResources());
        } else {
            request.deny();
        }
    }

    /**
     * The first gathered intent becomes the chooser's target and the rest become extra entries.
     * For example, one gallery intent and two camera apps give a chooser over the gallery with two
     * camera choices added. Returns null only when both flags are false.
     */
    private Intent getPickIntent(boolean camera, boolean pic, Uri output) {

        List<Intent> cameraIntents = new ArrayList<Intent>();

        if (pic) {
            Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoIntent.setType("image/*");
            cameraIntents.add(photoIntent);
        }

        if (camera) {
            setCameraIntents(cameraIntents, output);
        }

        if (cameraIntents.isEmpty()) {
            return null;
        }

        Intent result = Intent.createChooser(cameraIntents.remove(0), "选择操作");
        if (!cameraIntents.isEmpty()) {
            result.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
        }

        return result;
    }

    private void setCameraIntents(List<Intent> cameraIntents, Uri output) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = mContext.getPackageManager();

        // One explicit intent per activity that can handle photo capture, each bound to its own
        // package and class, with its own output Uri when none is given.
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);

            if (output != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(intent));
            }

            cameraIntents.add(intent);

        }
    }

    /**
     * hh in the pattern is the 12-hour clock, so morning and afternoon times share hour digits,
     * and two calls within the same second produce the same name.
     */
    private Uri getFileUri(Intent intent) {
        //以拍摄时间命名的照片文件
        String filename = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";


        FileUtils.deleteAllPic(mContext);
        File file = new File(mContext.getCacheDir() + mContext.getString(R.string.pic_temp_path), filename);
        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, mContext.getApplication().getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        PermissionsUtils.getInstance().requestLocationPermissions(mContext, new PermissionsUtils.RequestResult() {
            @Override
            public void onGetResult(int requestCode, String[] permissions, int[] grantResults) {
                // Granted only when the result is for the location request and its first entry is
                // allowed. Retain is false, so the WebView does not remember the answer.
                if (requestCode == PermissionsUtils.REQUESTCODE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Handle success
                    callback.invoke(origin, true, false);
                } else {
                    // Handle failed
                    callback.invoke(origin, false, false);
                    Toast.makeText(mContext, "没有获取位置权限，无法完成操作。", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


}
