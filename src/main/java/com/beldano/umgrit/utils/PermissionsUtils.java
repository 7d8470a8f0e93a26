/*
 * Asks for Android runtime permissions through one process-wide instance. requestPermissions
 * checks each permission, and if any is missing it shows an explanatory AlertDialog. Only when the
 * user confirms does it store the callback under the request code and call
 * ActivityCompat.requestPermissions. The activity must forward its permission results to
 * onCallBack, which passes them to that stored callback. If every permission is already granted,
 * the callback runs at once with all-granted results, and the scene helpers map fixed permission
 * sets to fixed request codes.
 */
package com.beldano.umgrit.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.HashMap;

public class PermissionsUtils {

    /**
     * Every method here takes its own parameter named arr, which hides this field inside those
     * methods.
     */
    private String[] arr = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.SYSTEM_ALERT_WINDOW
    };


    /**
     * Each request code is a key in callBacks, so two pending requests that use the same code
     * share one slot, and the later callback replaces the earlier one.
     */
    public static final int REQUESTCODE_DEFAULT = 17;
    public static final int REQUESTCODE_CONTACT = 18;
    public static final int REQUESTCODE_CAMERA = 20;
    public static final int REQUESTCODE_VIDEO = 21;



    /**
     * A callback is stored only when the user confirms the dialog, and entries are never removed,
     * so a later result with the same code reuses the last stored callback.
     */
    private HashMap<Integer, RequestResult> callBacks = new HashMap<>();
    private static PermissionsUtils instance;


    public interface RequestResult{
        void onGetResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private PermissionsUtils() {}

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each creating an instance.
     */
    public static PermissionsUtils getInstance() {
        if (instance == null) {
            synchronized (PermissionsUtils.class) {
                if (instance == null) {
                    instance = new PermissionsUtils();
                }
            }
        }
        return instance;
    }

    public void onCallBack(int requestCode, String[] permissions, int[] grantResults) {

        // Results whose code was never confirmed through the dialog are dropped without any call.
        if(!callBacks.containsKey(requestCode) || callBacks.get(requestCode) == null)
            return;

        callBacks.get(requestCode).onGetResult(requestCode, permissions, grantResults);
    }


    /**
     * requestPermissions sets this when any permission is missing and clears it right after
     * showing the dialog.
     */
    private boolean isNeed = false;

    /**
     * The negative button only logs, so on cancel nothing is stored and the callback is never
     * called.
     */
    public void showConfirmDialog(Activity activity, String[] arr, int reqCode, RequestResult callback) {
        String msg = getPermissionString(arr);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("\u6743\u9650\u8bf4\u660e");
        builder.setMessage(msg);
        builder.setPositiveButton("\u7533\u8bf7\u6743\u9650", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("showConfirmDialog", "Confirmed");
                // The callback is stored before the system request, so onCallBack can find it when
                // the results arrive.
                callBacks.put(reqCode, callback);
                ActivityCompat.requestPermissions(activity, arr, reqCode);
            }
        });
        builder.setNegativeButton("\u53d6\u6d88",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                Log.i("showConfirmDialog", "Canceled");
            }
        });

        builder.show();
    }

    /**
     * Builds the message from a header line followed by one line per permission in input order;
     * the default branch appends "- " plus the raw permission name with no newline after it.
     */
    private static String getPermissionString(String[] arr) {
        String need = "\u5373\u5c06\u7533\u8bf7\u4ee5\u4e0b\u6743\u9650\uff1a\n";
        for (String item : arr) {
            switch (item){
                case Manifest.permission.CAMERA:
                    need += "- \u6444\u50cf\u5934\uff1a\u7528\u4e8e\u89c6\u9891\u4f1a\u8bae\u548c\u626b\u63cf\u4e8c\u7ef4\u7801\n";
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    need += "- \u9ea6\u514b\u98ce\uff1a\u7528\u4e8e\u89c6\u9891/\u8bed\u97f3\u4f1a\u8bae\uff0c\u8bed\u97f3\u6d88\u606f\n";
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    need += "- \u6587\u4ef6\u5b58\u50a8\uff1a\u7528\u4e8e\u4fdd\u5b58\u6587\u4ef6\u3001\u56fe\u7247\u5230\u672c\u5730\n";
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    need += "- \u6587\u4ef6\u8bfb\u53d6\uff1a\u7528\u4e8e\u8bfb\u53d6\u6587\u4ef6\u3001\u56fe\u7247\u6d88\u606f\u53d1\u9001\n";
                    break;
                case Manifest.permission.CALL_PHONE:
                    need += "- \u7535\u8bdd\uff1a \u7528\u4e8e\u547c\u53eb\u6307\u5b9a\u7684\u8054\u7cfb\u4eba\n";
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    need += "- \u7535\u8bdd\u72b6\u6001\uff1a \u7528\u4e8e\u5904\u7406\u7535\u8bdd\u548c\u8bed\u97f3/\u89c6\u9891\u4f1a\u8bae\u7684\u58f0\u97f3\u8bbe\u5907\u72b6\u6001\u51b2\u7a81\n";
                    break;
                case Manifest.permission.READ_CONTACTS:
                    need += "- \u8054\u7cfb\u4eba\uff1a \u7528\u4e8e\u5c55\u793a\u672c\u5730\u8054\u7cfb\u4eba\u5217\u8868\n";
                    break;

                case Manifest.permission.ACCESS_FINE_LOCATION:
                    need += "- \u5b9a\u4f4d: \u7528\u4e8e\u53d1\u9001\u4f4d\u7f6e\u4fe1\u606f\n";
                    break;
                case Manifest.permission.SYSTEM_ALERT_WINDOW:
                    need += "- \u7cfb\u7edf\u5bf9\u8bdd\u6846\uff1a \u7528\u4e8e\u5f00\u542f debug \u7248\u672c\u7684\u5e94\u7528\u5728 6.0 \u7cfb\u7edf\u4e0a\u7684\u5c42\u53e0\u7a97\u53e3\u6743\u9650 \n";
                    break;
                default:
                    need += "- "+item;
                    break;
            }
        }
        return need;
    }


    /**
     * Returns true when the dialog was shown and results will arrive later through onCallBack, and
     * false when result was already called from inside this method. For example, with {CAMERA,
     * RECORD_AUDIO} and only the camera denied, the method returns true; with both granted, result
     * gets {GRANTED, GRANTED} and the method returns false.
     */
    public boolean requestPermissions(Activity activity, String[] arr, int reqCode, RequestResult result) {
        // The loop keeps going after the first missing permission; the flag only needs to become
        // true once.
        for(String item : arr) {
            if (ActivityCompat.checkSelfPermission(activity,item) != PackageManager.PERMISSION_GRANTED) {
                isNeed = true;
            }
        }

        // 需要申请权限
        if (isNeed) {

            showConfirmDialog(activity, arr, reqCode, result);
            isNeed = false;
            return true;
        } else {
            Log.i("res","2");
            // This array has the same length and order as arr, so index i reports arr[i].
            int[] needResults = new int[arr.length];
            for(int i = 0; i < arr.length; i ++) {
                needResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            result.onGetResult(reqCode,arr,needResults);
        }
        return false;
    }

    public boolean requestDefaultPermissions(Activity activity, RequestResult result) {
        // With an empty list the loop finds nothing missing, so result is called at once with
        // empty arrays and the method returns false.
        return requestPermissions(activity, new String[]{}, REQUESTCODE_DEFAULT, result);
    }

    public boolean requestContactPermissions(Activity activity, RequestResult result) {
        return requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, REQUESTCODE_CONTACT, result);
    }

    public static final int REQUESTCODE_MEDIA = 19;
    public boolean requestMediaPermissions(Activity activity, RequestResult result) {
        return requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUESTCODE_MEDIA, result);
    }

    public boolean requestCameraPermissions(Activity activity, RequestResult result) {
        return requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUESTCODE_CAMERA, result);
    }


    public boolean requestVideoPermissions(Activity activity, RequestResult result) {
        return requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUESTCODE_VIDEO, result);
    }

    public static final int REQUESTCODE_LOCATION = 22;

    public boolean requestLocationPermissions(Activity activity, RequestResult result) {
        return requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUESTCODE_LOCATION, result);
    }
    /**
     * Any unlisted scene falls back to the default request; a null scene throws, because a switch
     * on a null String throws.
     */
    public boolean requestPermissions(Activity activity, String scene, RequestResult result) {
        switch (scene) {
            case "camera": return requestCameraPermissions(activity, result);
            case "location": return requestLocationPermissions(activity, result);
            case "video": return requestVideoPermissions(activity, result);
            case "media": return requestMediaPermissions(activity, result);
            case "contact": return requestContactPermissions(activity, result);
            default:
                return requestDefaultPermissions(activity, result);
        }
    }

}
