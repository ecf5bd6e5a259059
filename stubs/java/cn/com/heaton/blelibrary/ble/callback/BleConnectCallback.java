// Stand-in for the Android-BLE library, written for this app: connection events, delivered on the main thread.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public abstract class BleConnectCallback<T extends BleDevice> {
    /** device.getConnectionState() is 1 (connecting), 2 (connected) or 0 (disconnected). */
    public abstract void onConnectionChanged(T device);

    /** Services are discovered and the device can be used. */
    public void onReady(T device) {
    }

    /** All attempts (1 + the options' retry count) failed or timed out. */
    public void onConnectFailed(T device, int errorCode) {
    }

    public void onConnectCancel(T device) {
    }

    public void onServicesDiscovered(T device, BluetoothGatt gatt) {
    }
}
