// Stand-in for the Android-BLE library, written for this app: settings shared by the one Ble instance.
package cn.com.heaton.blelibrary.ble;

import android.content.Context;

import java.util.UUID;

import cn.com.heaton.blelibrary.ble.callback.wrapper.BleWrapperCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.BleFactory;

public class Options {
    boolean logBleEnable;
    boolean throwBleException;
    String logTAG = "AndroidBLE";
    boolean autoConnect;
    boolean ignoreRepeat;
    int connectFailedRetryCount;
    long connectTimeout = 10_000;
    long scanPeriod = 10_000;
    int maxConnectNum = 7;
    UUID uuidService;
    UUID uuidWriteCha;
    UUID uuidNotifyCha;
    BleFactory<?> factory;
    BleWrapperCallback<?> bleWrapperCallback;

    Options() {
    }

    public Options setLogBleEnable(boolean logBleEnable) {
        this.logBleEnable = logBleEnable;
        return this;
    }

    /** With true, calls made before create() throw instead of being ignored. */
    public Options setThrowBleException(boolean throwBleException) {
        this.throwBleException = throwBleException;
        return this;
    }

    public Options setLogTAG(String logTAG) {
        this.logTAG = logTAG;
        return this;
    }

    /** Passed to BluetoothDevice.connectGatt. */
    public Options setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
        return this;
    }

    /** With true, each address is reported once per scan. */
    public Options setIgnoreRepeat(boolean ignoreRepeat) {
        this.ignoreRepeat = ignoreRepeat;
        return this;
    }

    /** Further attempts after a failed or timed-out connect. */
    public Options setConnectFailedRetryCount(int connectFailedRetryCount) {
        this.connectFailedRetryCount = connectFailedRetryCount;
        return this;
    }

    /** Milliseconds one connect attempt may take. */
    public Options setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /** Milliseconds a scan runs before it stops by itself. */
    public Options setScanPeriod(long scanPeriod) {
        this.scanPeriod = scanPeriod;
        return this;
    }

    /** Connected plus connecting devices allowed at once. */
    public Options setMaxConnectNum(int maxConnectNum) {
        this.maxConnectNum = maxConnectNum;
        return this;
    }

    public Options setUuidService(UUID uuidService) {
        this.uuidService = uuidService;
        return this;
    }

    /** Characteristic that Ble.write writes to, inside the service set above. */
    public Options setUuidWriteCha(UUID uuidWriteCha) {
        this.uuidWriteCha = uuidWriteCha;
        return this;
    }

    public Options setUuidNotifyCha(UUID uuidNotifyCha) {
        this.uuidNotifyCha = uuidNotifyCha;
        return this;
    }

    /** Makes the device objects handed to the callbacks. */
    public Options setFactory(BleFactory<?> factory) {
        this.factory = factory;
        return this;
    }

    public Options setBleWrapperCallback(BleWrapperCallback<?> bleWrapperCallback) {
        this.bleWrapperCallback = bleWrapperCallback;
        return this;
    }

    public <T extends BleDevice> Ble<T> create(Context context, Ble.InitCallback callback) {
        return Ble.create(context, callback);
    }
}
