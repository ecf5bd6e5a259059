/*
 * Holds a data string together with the BleDevice it belongs to.
 */
package com.teltevan.solar.bean

import cn.com.heaton.blelibrary.ble.model.BleDevice

data class RxBean(
    val device: BleDevice,
    val data: String
)
