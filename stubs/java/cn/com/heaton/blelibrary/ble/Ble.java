// Stand-in for the Android-BLE library, written for this app: scan, connect, notify and write over Android's BLE API.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.BleFactory;

/**
 * The one BLE client of the app. Every callback of this class runs on the main thread; device
 * objects come from the options' factory, one per address for the life of the process.
 */
public final class Ble<T extends BleDevice> {

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    /** Codes passed to the failure callbacks. */
    private static final int NOT_SUPPORT_BLE = 2005;
    private static final int BLUETOOTH_NOT_OPEN = 2006;
    private static final int MAX_CONNECT_NUM = 2007;
    private static final int CONNECT_TIMEOUT = 2031;
    private static final int CONNECT_EXCEPTION = 2032;
    private static final int SCAN_FAILED = 2040;
    private static final int WRITE_FAILED = 2050;

    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Options OPTIONS = new Options();
    private static final Ble<BleDevice> INSTANCE = new Ble<>();

    private final Object locker = new Object();
    private final Map<String, T> devices = new HashMap<>();
    private final Map<String, BluetoothDevice> remotes = new HashMap<>();
    private final Map<String, Connection> connections = new HashMap<>();
    private final List<T> connectedDevices = new ArrayList<>();
    private final Set<String> reported = new HashSet<>();
    private final Runnable scanTimeout = this::stopScan;
    private Context context;
    private Context receiverContext;
    private Handler handler;
    private volatile BleStatusCallback statusCallback;
    private volatile boolean scanning;
    private BleScanCallback<T> scanCallback;

    private Ble() {
    }

    public static Options options() {
        return OPTIONS;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> Ble<T> getInstance() {
        return (Ble<T>) INSTANCE;
    }

    /** Binds the library to the app, listens for Bluetooth on/off and reports whether BLE is there. */
    static <T extends BleDevice> Ble<T> create(Context context, InitCallback callback) {
        Ble<T> ble = getInstance();
        ble.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        if (ble.isSupportBle(context)) {
            callback.success();
        } else {
            callback.failed(NOT_SUPPORT_BLE);
        }
        return ble;
    }

    private void init(Context appContext) {
        synchronized (locker) {
            scanning = false;
            scanCallback = null;
            devices.clear();
            remotes.clear();
            connections.clear();
            connectedDevices.clear();
        }
        if (receiverContext != null) {
            try {
                receiverContext.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        context = appContext;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, filter);
        }
        receiverContext = context;
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) {
                return;
            }
            if (state == BluetoothAdapter.STATE_OFF) {
                stopScan();
            }
            BleStatusCallback cb = statusCallback;
            if (cb != null) {
                cb.onBluetoothStatusChanged(state == BluetoothAdapter.STATE_ON);
            }
        }
    };

    public Object getLocker() {
        return locker;
    }

    public void setBleStatusCallback(BleStatusCallback callback) {
        statusCallback = callback;
    }

    public boolean isSupportBle(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && adapter() != null;
    }

    public boolean isBleEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** The live list of connected devices (callers may copy or clear it). */
    public List<T> getConnectedDevices() {
        return connectedDevices;
    }

    // ---------------------------------------------------------------- scan

    public boolean isScanning() {
        return scanning;
    }

    /** Scans for the options' scan period: onStart, onLeScan per advertisement, then onStop. */
    public void startScan(BleScanCallback<T> callback) {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            post(() -> callback.onScanFailed(BLUETOOTH_NOT_OPEN));
            return;
        }
        synchronized (locker) {
            if (scanning) {
                // A second start restarts the running scan under the new callback.
                handler().removeCallbacks(scanTimeout);
                stopLeScan(scanner);
            }
            scanning = true;
            scanCallback = callback;
            reported.clear();
        }
        post(callback::onStart);
        try {
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanner.startScan(null, settings, leScanCallback);
        } catch (RuntimeException e) {
            log("startScan: " + e);
            synchronized (locker) {
                scanning = false;
            }
            post(() -> callback.onScanFailed(SCAN_FAILED));
            return;
        }
        handler().postDelayed(scanTimeout, OPTIONS.scanPeriod);
    }

    public void stopScan() {
        BleScanCallback<T> cb;
        synchronized (locker) {
            if (!scanning) {
                return;
            }
            scanning = false;
            cb = scanCallback;
        }
        handler().removeCallbacks(scanTimeout);
        BluetoothAdapter adapter = adapter();
        if (adapter != null && adapter.isEnabled()) {
            stopLeScan(adapter.getBluetoothLeScanner());
        }
        // As in the library, onStop runs before stopScan returns, on the caller's thread.
        cb.onStop();
    }

    private void stopLeScan(BluetoothLeScanner scanner) {
        try {
            if (scanner != null) {
                scanner.stopScan(leScanCallback);
            }
        } catch (RuntimeException e) {
            log("stopScan: " + e);
        }
    }

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice remote = result.getDevice();
            android.bluetooth.le.ScanRecord record = result.getScanRecord();
            String name = null;
            try {
                name = remote.getName();
            } catch (SecurityException e) {
                log("getName: " + e);
            }
            if (name == null && record != null) {
                name = record.getDeviceName();
            }
            String address = remote.getAddress();
            T device;
            BleScanCallback<T> cb;
            synchronized (locker) {
                if (!scanning || (OPTIONS.ignoreRepeat && !reported.add(address))) {
                    return;
                }
                remotes.put(address, remote);
                device = deviceFor(address, name);
                cb = scanCallback;
            }
            byte[] bytes = record != null && record.getBytes() != null ? record.getBytes() : new byte[0];
            int rssi = result.getRssi();
            post(() -> cb.onLeScan(device, rssi, bytes));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            BleScanCallback<T> cb;
            synchronized (locker) {
                scanning = false;
                cb = scanCallback;
            }
            handler().removeCallbacks(scanTimeout);
            if (cb != null) {
                post(() -> cb.onScanFailed(errorCode));
            }
        }
    };

    @SuppressWarnings("unchecked")
    private T deviceFor(String address, String name) {
        T device = devices.get(address);
        if (device == null) {
            BleFactory<T> factory = (BleFactory<T>) OPTIONS.factory;
            device = factory != null ? factory.create(address, name) : (T) new BleDevice(address, name) {
            };
            devices.put(address, device);
        }
        return device;
    }

    // ---------------------------------------------------------------- connect

    public void connects(List<T> devices, BleConnectCallback<T> callback) {
        for (T device : new ArrayList<>(devices)) {
            connect(device, callback);
        }
    }

    /** Connects under the options' timeout, retrying up to the options' retry count. */
    public void connect(T device, BleConnectCallback<T> callback) {
        if (context == null) {
            notInitialized();
            return;
        }
        if (!isBleEnable()) {
            post(() -> callback.onConnectFailed(device, BLUETOOTH_NOT_OPEN));
            return;
        }
        Connection connection;
        synchronized (locker) {
            if (connections.containsKey(device.getBleAddress())) {
                return;
            }
            if (connections.size() >= OPTIONS.maxConnectNum) {
                post(() -> callback.onConnectFailed(device, MAX_CONNECT_NUM));
                return;
            }
            connection = new Connection(device, callback);
            connections.put(device.getBleAddress(), connection);
        }
        connection.attempt();
    }

    public void cancelConnectings(List<T> devices) {
        for (T device : new ArrayList<>(devices)) {
            cancelConnecting(device);
        }
    }

    /** Stops a connect still in progress; the callback gets onConnectCancel. */
    public void cancelConnecting(T device) {
        Connection c = connection(device);
        if (c == null || !device.isConnecting()) {
            return;
        }
        c.cancelled = true;
        handler().removeCallbacks(c.timeout);
        if (c.gatt != null) {
            c.gatt.disconnect();
            c.gatt.close();
        }
        device.setConnectionState(BleDevice.DISCONNECTED);
        remove(c);
        post(() -> c.callback.onConnectCancel(device));
    }

    /** Disconnects a connected device; the callback gets onConnectionChanged with state 0. */
    public void disconnect(T device) {
        Connection c = connection(device);
        if (c != null && c.gatt != null && device.isConnected()) {
            c.gatt.disconnect();
        }
    }

    public void disconnectAll() {
        List<T> copy;
        synchronized (locker) {
            copy = new ArrayList<>(connectedDevices);
        }
        for (T device : copy) {
            disconnect(device);
        }
    }

    /** Drops the phone's cached GATT table of a device (hidden BluetoothGatt.refresh()). */
    public boolean refreshDeviceCache(String address) {
        Connection c;
        synchronized (locker) {
            c = connections.get(address);
        }
        if (c == null || c.gatt == null) {
            return false;
        }
        try {
            Object done = BluetoothGatt.class.getMethod("refresh").invoke(c.gatt);
            return Boolean.TRUE.equals(done);
        } catch (Exception e) {
            log("refresh: " + e);
            return false;
        }
    }

    // ---------------------------------------------------------------- notify / write

    /** Turns notifications (or indications) of one characteristic on or off via its CCC descriptor. */
    public void enableNotifyByUuid(T device, boolean enable, UUID serviceUUID, UUID characteristicUUID,
                                   BleNotifyCallback<T> callback) {
        Connection c = connection(device);
        BluetoothGattCharacteristic ch = c == null ? null : characteristic(c.gatt, serviceUUID, characteristicUUID);
        if (ch == null || !c.gatt.setCharacteristicNotification(ch, enable)) {
            log("enableNotify: no characteristic " + characteristicUUID);
            return;
        }
        c.notifyCallbacks.put(ch.getUuid(), callback);
        c.notifyEnable.put(ch.getUuid(), enable);
        BluetoothGattDescriptor ccc = ch.getDescriptor(CCC);
        if (ccc == null) {
            c.notifyDone(ch.getUuid());
            return;
        }
        boolean indicate = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                && (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        byte[] value = !enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        if (Build.VERSION.SDK_INT >= 33) {
            c.gatt.writeDescriptor(ccc, value);
        } else {
            ccc.setValue(value);
            c.gatt.writeDescriptor(ccc);
        }
    }

    /** Writes to the options' write characteristic of the options' service. */
    public boolean write(T device, byte[] data, BleWriteCallback<T> callback) {
        Connection c = connection(device);
        BluetoothGattCharacteristic ch = c == null ? null : characteristic(c.gatt, OPTIONS.uuidService, OPTIONS.uuidWriteCha);
        if (ch == null || !device.isConnected()) {
            post(() -> callback.onWriteFailed(device, WRITE_FAILED));
            return false;
        }
        c.writeCallback = callback;
        int props = ch.getProperties();
        int type = (props & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                && (props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        ch.setValue(data);
        boolean ok;
        if (Build.VERSION.SDK_INT >= 33) {
            ok = c.gatt.writeCharacteristic(ch, data, type) == BluetoothStatusCodes.SUCCESS;
        } else {
            ch.setWriteType(type);
            ok = c.gatt.writeCharacteristic(ch);
        }
        if (!ok) {
            post(() -> callback.onWriteFailed(device, WRITE_FAILED));
        }
        return ok;
    }

    // ---------------------------------------------------------------- internals

    private BluetoothAdapter adapter() {
        BluetoothManager manager = context == null ? null
                : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    private Connection connection(T device) {
        synchronized (locker) {
            return connections.get(device.getBleAddress());
        }
    }

    private void remove(Connection c) {
        synchronized (locker) {
            if (connections.get(c.device.getBleAddress()) == c) {
                connections.remove(c.device.getBleAddress());
            }
            connectedDevices.remove(c.device);
        }
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID service, UUID characteristic) {
        if (gatt == null || service == null || characteristic == null) {
            return null;
        }
        BluetoothGattService s = gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    private Handler handler() {
        Handler h = handler;
        if (h == null || h.getLooper() != Looper.getMainLooper()) {
            h = new Handler(Looper.getMainLooper());
            handler = h;
        }
        return h;
    }

    private void post(Runnable runnable) {
        handler().post(runnable);
    }

    private void notInitialized() {
        if (OPTIONS.throwBleException) {
            throw new IllegalStateException("Ble.options().create(context, callback) was not called");
        }
        log("Ble used before create()");
    }

    private void log(String msg) {
        if (OPTIONS.logBleEnable) {
            Log.d(OPTIONS.logTAG, msg);
        }
    }

    /** One device's GATT client: connect attempts, then its notify and write traffic. */
    private final class Connection extends BluetoothGattCallback {
        final T device;
        final BleConnectCallback<T> callback;
        final Map<UUID, BleNotifyCallback<T>> notifyCallbacks = new ConcurrentHashMap<>();
        final Map<UUID, Boolean> notifyEnable = new ConcurrentHashMap<>();
        final Runnable timeout = this::onTimeout;
        volatile BluetoothGatt gatt;
        volatile boolean cancelled;
        volatile BleWriteCallback<T> writeCallback;
        int attempts;

        Connection(T device, BleConnectCallback<T> callback) {
            this.device = device;
            this.callback = callback;
        }

        void attempt() {
            device.setConnectionState(BleDevice.CONNECTING);
            post(() -> callback.onConnectionChanged(device));
            handler().postDelayed(timeout, OPTIONS.connectTimeout);
            BluetoothGatt g = null;
            try {
                BluetoothDevice remote;
                synchronized (locker) {
                    remote = remotes.get(device.getBleAddress());
                }
                if (remote == null) {
                    remote = adapter().getRemoteDevice(device.getBleAddress());
                }
                g = Build.VERSION.SDK_INT >= 23
                        ? remote.connectGatt(context, OPTIONS.autoConnect, this, BluetoothDevice.TRANSPORT_LE)
                        : remote.connectGatt(context, OPTIONS.autoConnect, this);
            } catch (RuntimeException e) {
                log("connectGatt: " + e);
            }
            if (g == null) {
                retryOrFail(CONNECT_EXCEPTION);
            } else if (gatt == null) {
                gatt = g;
            }
        }

        private void onTimeout() {
            if (!device.isConnecting() || cancelled) {
                return;
            }
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            retryOrFail(CONNECT_TIMEOUT);
        }

        private void retryOrFail(int code) {
            handler().removeCallbacks(timeout);
            if (cancelled) {
                return;
            }
            if (attempts < OPTIONS.connectFailedRetryCount) {
                attempts++;
                attempt();
                return;
            }
            device.setConnectionState(BleDevice.DISCONNECTED);
            remove(this);
            post(() -> callback.onConnectFailed(device, code));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                handler().removeCallbacks(timeout);
                gatt = g;
                if (cancelled) {
                    g.disconnect();
                    g.close();
                    return;
                }
                device.setConnectionState(BleDevice.CONNECTED);
                synchronized (locker) {
                    if (!connectedDevices.contains(device)) {
                        connectedDevices.add(device);
                    }
                }
                post(() -> {
                    callback.onConnectionChanged(device);
                    if (device.isConnected()) {
                        g.discoverServices();
                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler().removeCallbacks(timeout);
                boolean wasConnected = device.isConnected();
                g.close();
                if (!wasConnected) {
                    // Dropped while still connecting (e.g. status 133): another attempt or failure.
                    if (device.isConnecting()) {
                        gatt = null;
                        retryOrFail(CONNECT_EXCEPTION);
                    }
                    return;
                }
                device.setConnectionState(BleDevice.DISCONNECTED);
                remove(this);
                post(() -> callback.onConnectionChanged(device));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                log("discoverServices failed: " + status);
                g.disconnect();
                return;
            }
            post(() -> {
                callback.onServicesDiscovered(device, g);
                callback.onReady(device);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (!CCC.equals(descriptor.getUuid())) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                log("notify setup failed: " + status);
                return;
            }
            notifyDone(descriptor.getCharacteristic().getUuid());
        }

        void notifyDone(UUID characteristic) {
            BleNotifyCallback<T> cb = notifyCallbacks.get(characteristic);
            if (cb == null) {
                return;
            }
            if (Boolean.TRUE.equals(notifyEnable.get(characteristic))) {
                post(() -> cb.onNotifySuccess(device));
            } else {
                notifyCallbacks.remove(characteristic);
                post(() -> cb.onNotifyCanceled(device));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            changed(ch, value.clone());
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            // Android 13+ calls the overload above instead.
            if (Build.VERSION.SDK_INT < 33 && ch.getValue() != null) {
                changed(ch, ch.getValue().clone());
            }
        }

        private void changed(BluetoothGattCharacteristic ch, byte[] value) {
            BleNotifyCallback<T> cb = notifyCallbacks.get(ch.getUuid());
            if (cb != null) {
                // The value is set again just before the callback, so each callback sees its own bytes.
                post(() -> {
                    ch.setValue(value);
                    cb.onChanged(device, ch);
                });
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            BleWriteCallback<T> cb = writeCallback;
            byte[] value = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
            if (cb == null) {
                return;
            }
            post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ch.setValue(value);
                    cb.onWriteSuccess(device, ch);
                } else {
                    cb.onWriteFailed(device, status);
                }
            });
        }
    }
}
