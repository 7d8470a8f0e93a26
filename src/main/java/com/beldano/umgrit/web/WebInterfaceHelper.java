/*
 * Bridges JavaScript calls from a WebView page to native Android actions. The page calls event on
 * a WebInter with a JSON string. event posts that string as a Message to a main-looper Handler,
 * which parses it, reads its "type" field and passes both to executeJsAction. executeJsAction
 * matches the type against each known action and runs it: status bar colour, permission-gated
 * activity launches, sharing, maps, recording and playback, sounds, payments, user data and
 * WebView navigation. getWebInter must be called first, because it stores the Context and WebView
 * in static fields that every action reads, and most actions cast that Context to Activity.
 */
package com.beldano.umgrit.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.beldano.umgrit.PayHelper;
import com.beldano.umgrit.R;
import com.beldano.umgrit.activitys.ContactActivity;
import com.beldano.umgrit.activitys.WebMapActivity;
import com.beldano.umgrit.activitys.face.IdentityStepOneActivity;
import com.beldano.umgrit.baiduface.BaiduAIUtil;
import com.beldano.umgrit.config.HostConfig;
import com.beldano.umgrit.utils.AppPushUtils;
import com.beldano.umgrit.utils.LocationUtils;
import com.beldano.umgrit.utils.MediaHelper;
import com.beldano.umgrit.utils.PermissionsUtils;
import com.beldano.umgrit.utils.PrivateUtils;
import com.beldano.umgrit.utils.RecordHelper;
import com.beldano.umgrit.utils.StatusBarTools;
import com.beldano.umgrit.utils.UserConfig;
import com.beldano.umgrit.utils.WebPrefUtils;
import com.beldano.umgrit.zxingscan.ScanHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WebInterfaceHelper {
    public static String TAG = "WebInterfaceHelper";

    /**
     * Shared by every WebInter; each getWebInter call overwrites it, so actions act on the most
     * recently registered Context and WebView.
     */
    public static Context mContext = null;
    public static WebView mWebView = null;

    /**
     * Stores both arguments in the static fields before returning the bridge object; the returned
     * WebInter holds no state of its own.
     */
    public static WebInter getWebInter(Context ctx, WebView webView) {
        mContext = ctx;
        mWebView = webView;
        return new WebInter();
    }

    /**
     * Bound to the main looper so every action runs on the UI thread, since JavascriptInterface
     * methods are invoked on a WebView background thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {

            try {
                // A parse failure, a missing "type" key, or any exception an action throws outside
                // its own callbacks is caught below and only printed, so the page gets no error
                // reply.
                JSONObject object =new JSONObject((String) msg.obj);
                String type = object.getString("type");
                executeJsAction(type,object);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Each type is checked by an independent if rather than else-if, so every comparison runs on
     * each call; the type strings are distinct, so at most one branch matches. Fields read
     * directly in a branch throw JSONException up to the handler when missing, while fields read
     * inside permission callbacks are caught inside those callbacks.
     */
    public static void executeJsAction(String type,JSONObject object) throws org.json.JSONException {
        Log.i(TAG, "--------------------------------->type = " + type);

        if (type.equals("changeColor")) {

             // parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour name; "#FF0000"
             // gives 0xFFFF0000, and a bad string throws IllegalArgumentException, which the
             // handler catches.
             int color = Color.parseColor(object.getString("color"));

             // changeColor only previews a colour by keeping it in selectColor, saveColor persists
             // it, and backColor restores the saved one; the last argument is true only when the
             // colour equals UserConfig.defaultColor.
             selectColor = color;
             StatusBarTools.setActivityStatus((Activity) mContext, selectColor, selectColor == UserConfig.defaultColor);
        }

        // Persists whatever selectColor holds: the last changeColor value, or the value loaded at
        // class init if none came since.
        if (type.equals("saveColor")) {

            //保存颜色
            UserConfig.saveUserSelectedColor(selectColor);
            StatusBarTools.setActivityStatus((Activity) mContext, selectColor, selectColor == UserConfig.defaultColor);
        }

        if (type.equals("backColor")) {

            //获取保存的颜色
            int color =  UserConfig.getUserSelectedColor();
            StatusBarTools.setActivityStatus((Activity) mContext, color, color == UserConfig.defaultColor);
        }

        if (type.equals("getContacts")) {

            // The contacts screen is started only when the first grant result is granted; an empty
            // result array counts as denied and shows a toast.
            PermissionsUtils.getInstance().requestContactPermissions((Activity) mContext, new PermissionsUtils.RequestResult() {
                @Override
                public void onGetResult(int requestCode, String[] permissions, int[] grantResults) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户允许了权限
                        try {
                            Intent intent = new Intent(mContext, ContactActivity.class);
                            mContext.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext,"没有通讯录权限，无法完成操作。",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        if (type.equals("requestPermission")) {
            // name and data are captured by the callback and returned unchanged with "success" or
            // "error", so the page can match the reply to its request.
            String name = object.getString("name");
            String data = object.getString("data");
            PermissionsUtils.getInstance().requestPermissions((Activity) mContext, name, new PermissionsUtils.RequestResult() {
                @Override
                public void onGetResult(int requestCode, String[] permissions, int[] grantResults) {


                    if (grantResults.length > 0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户允许了权限
                        JsMethodCenter.onPermissionResult("success", name, data);
                    } else {
                        JsMethodCenter.onPermissionResult("error", name, data);
                    }
                }
            });
        }

        // umShare and cardShare differ only in the key read for the description, "content" versus
        // "desc"; both read all four fields before sharing.
        if (type.equals("umShare")) {
            String url = object.getString("url");
            String title = object.getString("title");
            String desc = object.getString("content");
            String logourl = object.getString("sharelogo");
            umentShareUrl(url,title,desc,logourl);
        }

        if (type.equals("cardShare")) {
            String url = object.getString("url");
            String title = object.getString("title");
            String desc = object.getString("desc");
            String logourl = object.getString("sharelogo");
            umentShareUrl(url,title,desc,logourl);
        }

        // Both types open the same map screen after location permission is granted; isGroup is
        // true only for getGroupMap. The result returns to the Activity's onActivityResult under
        // REQUEST_CODE_SEND.
        if (type.equals("getMap") || type.equals("getGroupMap")) {

            PermissionsUtils.getInstance().requestLocationPermissions((Activity) mContext, new PermissionsUtils.RequestResult() {
                @Override
                public void onGetResult(int requestCode, String[] permissions, int[] grantResults) {

                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户允许了权限
                        try {
                            boolean isGroup = false;
                            if (!type.equals("getMap")) {
                                isGroup = true;
                            }
                            Activity activity = (Activity) mContext;
                            Intent intent = new Intent(mContext, WebMapActivity.class);
                            intent.putExtra("isGroup",isGroup);
                            activity.startActivityForResult(intent,WebMapActivity.REQUEST_CODE_SEND);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext,"没有获取位置权限，无法完成操作。",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        if (type.equals("getThisMap")) {

            // For platform "ios" the content is converted by LocationUtils.gaoDeToBaidu before
            // being passed as "location"; any other platform passes it unchanged. Unlike getMap,
            // no permission is requested first.
            String platform = object.getString("platform");
            String location = "";

            Activity activity = (Activity) mContext;
            Intent intent = new Intent(mContext, WebMapActivity.class);

            if (platform.equals("ios")) {
                location = LocationUtils.gaoDeToBaidu(object.getString("content"));
                intent.putExtra("location",location);
            }
            else {
                location = object.getString("content");
                intent.putExtra("location",location);
            }

            activity.startActivityForResult(intent, WebMapActivity.REQUEST_CODE_SEND);
        }

        if (type.equals("startRecording")) { //startRecord
            //点开始录音
            PermissionsUtils.getInstance().requestMediaPermissions((Activity) mContext, new PermissionsUtils.RequestResult() {
                @Override
                public void onGetResult(int requestCode, String[] permissions, int[] grantResults) {

                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户允许了权限
                        try {
                            // token is read inside the callback, so a missing token is only
                            // printed there. The current recording is cancelled before startRecord
                            // so one left running from an earlier tap is dropped first.
                            String token = object.getString("token");
                            RecordHelper.getInstance().cancelCurrentRecording();
                            RecordHelper.getInstance().startRecord(token);
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext,"没有录音权限，无法完成操作。",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        if (type.equals("cancelRecording")) {
            RecordHelper.getInstance().cancelCurrentRecording();
        }

        if (type.equals("overRecording") || type.equals("overGroupRecording")) { // stopRecord
            //点结束录音 and 点取消停止录音
            RecordHelper.getInstance().stopRecord((isSuccess, content) -> {
                if (isSuccess) {
                    if (type.equals("overRecording")) {
                        JsMethodCenter.reservePoint(content);
                    }
                    else if (type.equals("overGroupRecording")){
                        JsMethodCenter.reserveGroupPoint(content);
                    }

                } else {
                    if (type.equals("overRecording")) {
                        JsMethodCenter.reservePoint("{type:0,url:'',duration:''}");
                    }
                    else if (type.equals("overGroupRecording")){
                        JsMethodCenter.reserveGroupPoint("{type:0,url:'',duration:''}");
                    }
                }
            });
        }

        if (type.equals("startAudio") || type.equals("startGroupAudio")) { // startAudio
            //点开始播放录音
            String audioUrl = object.getString("url");
            // Relative paths are prefixed with the API base, e.g. "/v/a.mp3" becomes apiBase()
            // followed by "/v/a.mp3"; anything starting with "http", including "https", is kept as
            // is.
            if (!audioUrl.startsWith("http")) {
                audioUrl = String.format(HostConfig.apiBase() + "%s", audioUrl);
            }
            RecordHelper.getInstance().playAudio(audioUrl, new RecordHelper.OnPlayingListener() {
                @Override
                public void onPlayingFinished(boolean isFinish) {
                    if (type.equals("startAudio")) {
                        JsMethodCenter.endAudio();
                    }else if (type.equals("startGroupAudio")){
                        JsMethodCenter.endGroupAudio();
                    }
                }

                @Override
                public void onLastAudioStopped() {
                    JsMethodCenter.startAnother();
                }
            });
        }

        // Always reports endAudio to the page, even if the group player started the audio.
        if (type.equals("stopAudio")) {
            //点停止播放录音
            RecordHelper.getInstance().stopAudio();
            JsMethodCenter.endAudio();
        }

        if (type.equals("wxlogin") || type.equals("bindWx")) {
            //点微信登陆
            //点绑定微信(在usercenter页面)
        }

            if (type.equals("msg_voice")) {
                // The third argument is false for the message sound and true for the ring and call
                // sounds; both stop types share MediaHelper.stop.
                MediaHelper.play(mContext, R.raw.message,false);
            }

            if (type.equals("get_video_audio")) {
                MediaHelper.play(mContext,R.raw.ring,true);
            }

            if (type.equals("start_self_audio")) {
                MediaHelper.play(mContext,R.raw.call,true);
            }

            if (type.equals("stop_video_audio") || type.equals("stop_self_audio")) {
                MediaHelper.stop();
            }


            if (type.equals("video_call")) {
                //开始视频webRtc
                PermissionsUtils.getInstance().requestVideoPermissions((Activity) mContext, new PermissionsUtils.RequestResult() {
                    @Override
                    public void onGetResult(int requestCode, String[] permissions, int[] grantResults) {

                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户允许了权限
                            try {
                                String roomID = object.getString("roomid");
                                String call_type = object.getString("call_type");

                                if (call_type.equals("video")) { // "voice"

                                }



                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext,"没有摄像头和录音权限，无法完成操作。",Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }

            if (type.equals("get_that_video")) {
                PermissionsUtils.getInstance().requestVideoPermissions((Activity) mContext, new PermissionsUtils.RequestResult() {
                    @Override
                    public void onGetResult(int requestCode, String[] permissions, int[] grantResults) {

                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户允许了权限
                            try {
                                String roomID = object.getString("roomid");
                                String call_type = object.getString("call_type");

                                boolean isVoice = false;
                                if (call_type.equals("video")) { // "voice"
                                    isVoice = false;
                                }
                                else {
                                    isVoice = true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext,"没有摄像头和录音权限，无法完成操作。",Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }

            if (type.equals("rev_video")) {
            }
            if (type.equals("refuse_video")) {
            }
            if (type.equals("other_close")) {
            }


            if (type.equals("scan")) {
                //扫描
                PermissionsUtils.getInstance().requestCameraPermissions((Activity) mContext, new PermissionsUtils.RequestResult() {
                    @Override
                    public void onGetResult(int requestCode, String[] permissions, int[] grantResults) {

                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户允许了权限
                            //成功了
                            try {
                                ScanHelper.getInstance().startScan(mContext);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                           Toast.makeText(mContext,"没有摄像头权限，无法完成操作。",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            // wxPay and aliPay read the same two fields, num_data and umid, and hand them with the
            // Context to PayHelper.
            if (type.equals("wxPay")) {
                String moneyValue = object.getString("num_data");
                String umid = object.getString("umid");
                PayHelper.getInstance().startWeixinPay(mContext,moneyValue,umid);
            }

            if (type.equals("certification")) {
                //人脸认证
                PermissionsUtils.getInstance().requestCameraPermissions((Activity) mContext, new PermissionsUtils.RequestResult() {
                    @Override
                    public void onGetResult(int requestCode, String[] permissions, int[] grantResults) {

                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户允许了权限
                            //成功了
                            try {
                                Intent intent = new Intent(mContext, IdentityStepOneActivity.class);
                                mContext.startActivity(intent);
                                // startActivity only queues the launch, and this code runs on the
                                // main thread, so the avatar is stored before the new activity is
                                // created; a missing avatar key throws after the launch and is
                                // caught below.
                                WebPrefUtils.setString("avatar",object.getString("avatar"));

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext,"没有摄像头权限，无法完成操作。",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            if (type.equals("downFile")) {
                // ACTION_VIEW lets the system pick an app for the path; if no app can handle it,
                // the exception reaches the handler's catch.
                Uri uri = Uri.parse(object.getString("path"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }

            if (type.equals("aliPay")) {
                String moneyValue = object.getString("num_data");
                String umid = object.getString("umid");
                PayHelper.getInstance().startAliPay(mContext,moneyValue,umid);
            }


            if (type.equals("passTokenUmId")) {

                // The whole JSON object is stored first, because setPushID is then given the umid
                // just saved.
                UserConfig.setUserData(object);

                System.out.println("------------------------------------>UserConfig.getUmid() = " + UserConfig.getUmid());

                AppPushUtils.shared().setPushID(UserConfig.getUmid(),null);

            }

            // Clears the stored user data and push registration set up by passTokenUmId, in the
            // same order.
            if (type.equals("removeTokenUmId")) {
                //重置用户TOKEN
                UserConfig.removeUserUmidAndToken();

                //删除推送
                AppPushUtils.shared().removePushID();
            }

            if (type.equals("faceLogin")) {
                //人脸登录
                PermissionsUtils.getInstance().requestCameraPermissions((Activity) mContext, new PermissionsUtils.RequestResult() {
                    @Override
                    public void onGetResult(int requestCode, String[] permissions, int[] grantResults) {

                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户允许了权限
                        } else {
                            Toast.makeText(mContext,"没有摄像头权限，无法完成操作。",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            if (type.equals("unbindIDcard")) {
                String id = object.getString("idCard");

                // The deletion runs on a new thread rather than the main looper, and its outcome
                // is not reported to the page.
                new Thread(()->{

                    BaiduAIUtil.deleteBaiduFaceUser(id);
                }).start();
            }

            if (type.equals("doRestartLogin")) {
                //重新登录
                JsMethodCenter.restartAppLogin(UserConfig.getUmid());
            }

            if (type.equals("refreshApp")) {
                mWebView.reload();
            }

            if (type.equals("loadurl")) {
                String loadUrl = object.getString("url");
                System.out.println("loadurl:" + loadUrl);
                // The URL goes straight to the WebView, so navigation passes through its
                // WebViewClient.
                mWebView.loadUrl(loadUrl);
            }

            if (type.equals("debug")) {
                // getBoolean accepts a boolean or the strings "true"/"false"; the setting applies
                // to every WebView in the process.
                WebView.setWebContentsDebuggingEnabled(object.getBoolean("value"));
            }


        if (type.equals("privacy_agreement")) {
            PrivateUtils.shared().showPrivateDialog(mContext, false, null);
        }

    }

    /**
     * Set from the saved preference when the class loads, before any message can reach
     * executeJsAction.
     */
    private static int selectColor = UserConfig.getUserSelectedColor();

    public static class WebInter {

        @JavascriptInterface
        public void event(final String param) {
            Log.i(TAG, "--------------------------------->param = " + param);
            // Each call posts one message, so actions run on the main thread in the order the page
            // sent them.
            Message message = new Message();
            message.obj = param;
            handler.sendMessage(message);
        }
    }

    /**
     * Builds a plain-text send intent. The title is both the subject and the chooser title, and
     * the text is the description, a newline, then the URL, e.g. "Hi" and "u" give "Hi\nu".
     */
    private static void umentShareUrl(String url,String title,String desc,String logoUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, desc + "\n" + url);
        mContext.startActivity(Intent.createChooser(intent, title));
    }

}
