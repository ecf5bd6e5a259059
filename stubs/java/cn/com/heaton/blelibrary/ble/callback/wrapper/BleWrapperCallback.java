// Stand-in for the Android-BLE library, written for this app: base of the app's low-level callback (Options.setBleWrapperCallback).
package cn.com.heaton.blelibrary.ble.callback.wrapper;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public abstract class BleWrapperCallback<T extends BleDevice> {
}
