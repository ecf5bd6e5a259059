/*
 * BLE device with added signal strength, update time and status flags, ordered so that sorting
 * puts the strongest rssi first.
 */
package com.teltevan.solar.bean

import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.model.ScanRecord

class BleRssiDevice(address: String, name: String) : BleDevice(address, name),
    Comparable<BleRssiDevice> {
    private var scanRecords: ScanRecord? = null

    var rssi = 0
    var rssiUpdateTime: Long = 0
    var isActiveDisconnected = false
    var isSelect = false
    var isSuccess = false
    var deviceAlias: String? = null
    var isLightTest = false
    var isSend = true
    override fun getScanRecord(): ScanRecord {
        // Throws NullPointerException if setScanRecord has not been called.
        return scanRecords!!
    }

    override fun setScanRecord(scanRecord: ScanRecord) {
        scanRecords = scanRecord
    }

    override fun toString(): String {
        return "BleRssiDevice(scanRecord=$scanRecords, rssi=$rssi, rssiUpdateTime=$rssiUpdateTime)"
    }

    override fun compareTo(other: BleRssiDevice): Int {
        // Reversed order: for rssi -40 against other -70, the result is -70 - (-40) = -30, so -40
        // sorts first.
        return other.rssi - rssi
    }
}
