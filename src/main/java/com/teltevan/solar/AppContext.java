/*
 * Sets up process-wide services when the app starts. onCreate first stores the instance in a
 * static field, then points SpUtil at a private preferences file and initializes AopArms. It then
 * configures and creates the BLE library, sets up AutoSize screen adaptation, and registers a
 * lifecycle callback that records the most recently resumed activity in ActivityManage.
 * getInstance hands out the stored instance, so it returns null if called before onCreate has run.
 * initBle reads the static field, which is why the assignment must come first.
 */
package com.teltevan.solar;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.model.BleFactory;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;
import cn.com.superLei.aoparms.AopArms;

import com.teltevan.solar.bean.BleRssiDevice;
import com.teltevan.solar.utils.ActivityManage;
import com.teltevan.solar.utils.MyBleWrapperCallback;
import com.teltevan.solar.utils.SpUtil;

import java.util.Locale;
import java.util.UUID;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.AutoSizeLog;

public class AppContext extends Application {

    /**
     * Assigned once in onCreate and read by getInstance and initBle; it stays null until onCreate
     * runs.
     */
    private static AppContext context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must stay ahead of initBle, which passes this static field to Ble.create; moving it
        // later would hand the library null.
        context = this;
        init(this);
        AopArms.init(this);
        initBle();
        initAutoSize();
        initActivityCallback();
    }

    /**
     * Gives SpUtil its SharedPreferences through the static sp field, so any SpUtil read or write
     * made after onCreate uses this private file.
     */
    private void init(AppContext context) {
        SpUtil.sp = getSharedPreferences("com_teltevan_eta", MODE_PRIVATE);
    }

    /**
     * Of all the lifecycle events, only onActivityResumed does anything, so ActivityManage always
     * holds whichever activity was resumed last.
     */
    private void initActivityCallback() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityManage.Companion.instatnce().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Options: up to 3 connect retries, a 10,000 ms timeout per attempt, a 10,000 ms scan period
     * and at most 6 connections. The service, write and notify UUIDs are expanded from 16-bit
     * short forms to full 128-bit strings before parsing.
     */
    private void initBle() {
        Ble.options()
                //是否输出debug
                .setLogBleEnable(true)
                //设置是否抛出崩溃异常
                .setThrowBleException(true)
                //设置蓝牙工具的日志TAG
                .setLogTAG("AndroidBLE")
                //设置连接时是否自动连接
                .setAutoConnect(false)
                //是否过滤重复上报的蓝牙数据
                .setIgnoreRepeat(false)
                //重连次数
                .setConnectFailedRetryCount(3)
                //每次连接的超时时间
                .setConnectTimeout(10 * 1000)
                //扫描周期
                .setScanPeriod(10 * 1000)
                //最大连接数量
                .setMaxConnectNum(6)
                //设置uuid
                .setUuidService(UUID.fromString(UuidUtils.uuid16To128("fd00")))
                .setUuidWriteCha(UUID.fromString(UuidUtils.uuid16To128("fd01")))
                .setUuidNotifyCha(UUID.fromString(UuidUtils.uuid16To128("fd03")))
                //设置自己的蓝牙信息Bean
                .setFactory(new BleFactory<BleRssiDevice>() {
                    // Makes the library build a BleRssiDevice for every device it reports, which
                    // lets app code treat library callbacks' devices as BleRssiDevice.
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                //设置底层回调
                .setBleWrapperCallback(new MyBleWrapperCallback())
                .create(context, new Ble.InitCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failed(int errorCode) {
                    }
                });
    }

    /**
     * Enables multi-process-compatible AutoSize and turns on adaptation for custom fragments; the
     * listener only logs the target's class name before and after each adaptation.
     */
    private void initAutoSize() {
        AutoSize.initCompatMultiProcess(this);
        AutoSizeConfig.getInstance()
                .setCustomFragment(true)
                .setOnAdaptListener(new onAdaptListener() {
                    @Override
                    public void onAdaptBefore(Object target, Activity activity) {
                        AutoSizeLog.d(String.format(Locale.ENGLISH, "%s onAdaptBefore!", target.getClass().getName()));
                    }

                    @Override
                    public void onAdaptAfter(Object target, Activity activity) {
                        AutoSizeLog.d(String.format(Locale.ENGLISH, "%s onAdaptAfter!", target.getClass().getName()));
                    }
                });
    }

    public static AppContext getInstance() {
        return context;
    }
}
