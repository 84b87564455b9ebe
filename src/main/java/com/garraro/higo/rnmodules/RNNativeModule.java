/*
 * Exposes app install helpers and app launching to JavaScript: a FLAVOR constant, a check for
 * permission to install packages, installing an APK file through XUpdate, and starting
 * MainActivity. The permission check opens the system settings screen itself when permission is
 * missing, so JavaScript only learns whether installing can proceed right now.
 */
package com.garraro.higo.rnmodules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.garraro.higo.MainActivity;
import com.xuexiang.xupdate._XUpdate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * RN 调用安卓原生功能模块
 */
public class RNNativeModule extends ReactContextBaseJavaModule {

    private static final String Name = "RNNativeModule";
    /**
     * The React context, used for the package manager, the settings intents and activity launches.
     */
    private final Context mContext;

    public RNNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    //添加一个 getConstants方法，就可以 在 js端 获取 FLAVOR的值
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("FLAVOR", "appstore");
        return constants;
    }

    /**
     * On Android 8.0 and later this resolves false after opening settings when the app cannot
     * request installs. Older versions resolve true without a check, since
     * canRequestPackageInstalls exists only from API 26.
     */
    @ReactMethod
    public void checkInstallApkPermission(Promise promise) {
        // 判断手机版本，来判断是否有权安装第三方apk，以此来决定是否要给用户打开授权界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!mContext.getPackageManager().canRequestPackageInstalls()) {
                // 如果第三方应用没有安装应用的权限，跳转到设置开启权限的界面
                openInstallPermission();
                promise.resolve(false);
            } else {
                promise.resolve(true);
            }
        } else {
            promise.resolve(true);
        }
    }

    // 直接安装apk
    @ReactMethod
    public void installApk(String filePath, Promise promise) {
        // A missing file resolves false instead of rejecting, so callers handle it as a plain
        // result. True means only that the file was handed to XUpdate, not that installation
        // finished.
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(Name, "文件不存在:" + filePath);
            promise.resolve(false);
            return;
        }

        _XUpdate.startInstallApk(mContext,file);
        promise.resolve(true);
    }

    // 打开设置界面尝试让app获取安装apk权限
    private void openInstallPermission() {
        Intent intent = null;
        // Android 8.0 and later open the per-app unknown-sources screen for this package, while
        // older versions open the general security settings.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){//android 8.0引导
            intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,Uri.parse("package:" + mContext.getPackageName()));
        }else{//Android 8.0 以下
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
        }
        // NEW_TASK is needed because the activity is started from the module context rather than
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public String getName() {
        return Name;
    }

    @ReactMethod
    public void startMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
