/*
 * Holds the application instance and its context in static fields, and holds back third-party SDK
 * setup until the user has accepted the privacy agreement. onCreate stores both fields and then
 * runs initSDK only when the privacy_agreement preference is true; otherwise initSDK has to be
 * called later. initSDK reaches pinitSDK through the static application field, so it can only work
 * after onCreate has run. pinitSDK registers the foreground/background monitor, configures the IM
 * client in the main process only, sets the API base, initialises the map SDK and the other
 * libraries, creates the temp folder, creates the WeChat API handle and starts push, in that
 * order. getWxapi returns null until pinitSDK has run.
 */
package com.beldano.umgrit;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.beldano.umgrit.config.HostConfig;
import com.beldano.umgrit.utils.AppFrontBackHelper;
import com.beldano.umgrit.utils.AppPushUtils;
import com.beldano.umgrit.utils.PrefUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elvaza.im.app.ElvaZa;
import com.elvaza.im.http.request.RequestCenter;

import java.io.File;
import java.util.List;

import org.xutils.x;

public class CustomApplication extends Application {

    /**
     * Set in onCreate. initSDK and monitorApp both read it, so they depend on onCreate having run
     * first.
     */
    private static CustomApplication application;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        context = this.getApplicationContext();
        // 判断同意协议时再初始化SDK
        if (PrefUtils.getBoolean("privacy_agreement",false)) {
            // When the flag is false, nothing is initialised here and setup waits for a later
            // explicit initSDK call.
            initSDK();
        }
    }
    /**
     * Static entry point, so code without an instance can trigger setup. It delegates to the
     * stored instance, which is null before onCreate.
     */
    public static void initSDK() {
        application.pinitSDK();
    }
    public void pinitSDK(){
        monitorApp();
        String cur_process = getProcessName(this, android.os.Process.myPid());
        // The IM client is configured only when this process's name equals the package name, which
        // is the main process. Other processes, or a pid that getProcessName cannot find (it
        // returns null), skip it but still run the rest of the setup.
        if (cur_process != null && cur_process.equals(getPackageName())) {
            ElvaZa.init(getApplicationContext())
                    .withHost(HostConfig.imHost())
                    .configure();
        }
        // PayHelper's postJson calls pass only file names such as index.php, and RequestCenter
        // gets its server here.
        RequestCenter.SetUmServer( HostConfig.apiBase() );

        // 在使用 SDK 各组间之前初始化 Context 信息，传入 ApplicationContext
        SDKInitializer.initialize(this);
        // 设置百度地图使用的坐标类型为BD09LL
        SDKInitializer.setCoordType(CoordType.BD09LL);

        x.Ext.init(this);//XUtils初始化
        initUment();
        createFolder();
        // 初始化微信
        wxapi =  WXAPIFactory.createWXAPI(this,getString(R.string.WX_APPID),false);
        // wxapi is static, so PayHelper reaches this handle through getWxapi. It stays null until
        // this point.
        wxapi.registerApp(getString(R.string.WX_APPID));

        initPush();
    }

    private void initPush() {
        AppPushUtils.shared().initPushSDK(context);
    }

    private static IWXAPI wxapi;
    public static IWXAPI getWxapi() {
        return wxapi;
    }
    public static Context getContext() {
        return context;
    }

    public void initUment() {
    }
    public void createFolder() {
        // The path is the app's cache directory followed by a string resource, so that resource
        // has to start with a path separator.
        String path = getCacheDir() + this.getString(R.string.pic_temp_path);
        File filePath = new File(path);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
    }
    public static Application getApplication() {
        return application;
    }
    /**
     * Scans the running app processes for the given pid. It returns null when the system gives no
     * list or when no entry matches, and pinitSDK treats null as not being the main process.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
    /**
     * 监听App前后台状态
     */
    public void monitorApp() {
        // The helper is registered against the static Application, so the callbacks cover the
        // whole app. Each return to the foreground resets the badge count to 0.
        AppFrontBackHelper helper = new AppFrontBackHelper();
        helper.register(CustomApplication.getApplication(),
                new AppFrontBackHelper.OnAppStatusListener() {
                    @Override
                    public void onFront() {
                        Log.i("CustomApplication", "onFront()");
                        AppPushUtils.shared().setBadageNum(0);
                    }

                    @Override
                    public void onBack() {
                        Log.i("CustomApplication", "onBack()");
                    }
                });
    }
}
