// Stand-in for the Android-BLE library, written for this app: makes the device object for each scanned address.
package cn.com.heaton.blelibrary.ble.model;

public abstract class BleFactory<T extends BleDevice> {
    public abstract T create(String address, String name);
}
