// Stand-in for the Android-BLE library, written for this app: Bluetooth on/off listener.
package cn.com.heaton.blelibrary.ble.callback;

public interface BleStatusCallback {
    void onBluetoothStatusChanged(boolean isOn);
}
