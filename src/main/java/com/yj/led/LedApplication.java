/*
 * Starts the app's shared services when the process starts. It keeps the application context in a
 * static field, registers a LitePal database listener and then initializes LitePal, sets up the
 * shared HTTP client, and starts Bugly crash reporting. attachBaseContext runs before onCreate and
 * passes the base context through LocalManageUtil, so the chosen language applies to the whole
 * application.
 */
package com.yj.led;

import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.yj.common_library.utils.LocalManageUtil;
import com.yj.led.network.HttpApi;
import com.yj.led.network.HttpUtils;
import com.yj.led.network.NetWorkConfiguration;
import com.yj.led.utils.LogUtils;

import org.litepal.LitePal;
import org.litepal.tablemanager.callback.DatabaseListener;

public class LedApplication extends Application {

    /**
     * Assigned in onCreate and static, so code that holds no Context can still reach the
     * application; it is null until onCreate runs.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        //数据库监听
        LitePal.registerDatabaseListener(new DatabaseListener() {
            @Override
            public void onCreate() {
                LogUtils.e("onCreate");
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                LogUtils.e("onUpgrade");
            }
        });
        //数据库建立
        LitePal.initialize(this);
        //网络配置
        initNet();
        //腾讯bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }


    private void initEmojiCompat() {
    }

    /**
     * 网络配置
     */
    private void initNet() {
        // Three base URLs are given at once, and disk, memory and general caching are all switched
        // off, so every request goes to the network.
        HttpUtils.setConFiguration(new NetWorkConfiguration(this)
                .baseUrl(HttpApi.mainURL, HttpApi.deviceURL, HttpApi.materialURL)
                .isCache(false)
                .isDiskCache(false)
                .connectTimeOut(60)
                .isMemoryCache(false)//NOT_CACHE
        );
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the language-adjusted context is in place before any resource
        // lookup the application makes.
        super.attachBaseContext(LocalManageUtil.setLocal(base));   //调用本项目的切换语言

    }
}
