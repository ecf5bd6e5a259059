// Stand-in for the Android-BLE library, written for this app: scan events, delivered on the main thread.
package cn.com.heaton.blelibrary.ble.callback;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public abstract class BleScanCallback<T extends BleDevice> {
    /** One advertisement: the device object for its address, its RSSI and the raw advertising bytes. */
    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);

    public void onStart() {
    }

    /** The scan period ran out or stopScan was called. */
    public void onStop() {
    }

    public void onScanFailed(int errorCode) {
    }
}
