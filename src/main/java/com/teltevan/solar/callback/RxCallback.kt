/*
 * Every handler has an empty default body, so a subclass overrides only the messages it handles.
 * All handlers except onPageIndexChanged receive a nullable BleDevice and a data string.
 */
package com.teltevan.solar.callback

import cn.com.heaton.blelibrary.ble.model.BleDevice

abstract class RxCallback {
    open fun onPassword(device: BleDevice?, data: String) {}
    open fun onSetBleName(device: BleDevice?, data: String) {}
    open fun onParams1(device: BleDevice?, data: String) {}
    open fun onParams2(device: BleDevice?, data: String) {}
    /**
     * Only the log handler also gets pageIndex; onPageIndexChanged carries the page index without
     * any data.
     */
    open fun onLog(device: BleDevice?, data: String, pageIndex: Int) {}
    open fun onPageIndexChanged(pageIndex: Int) {}
    open fun onLive(device: BleDevice?, data: String) {}
    open fun onHistory(device: BleDevice?, data: String) {}
    open fun onSelfInspect(device: BleDevice?, data: String) {}
    open fun onRunDays(device: BleDevice?, data: String) {}
    open fun onFactoryTest(device: BleDevice?, data: String) {}
    open fun onAging(device: BleDevice?, data: String) {}
}
