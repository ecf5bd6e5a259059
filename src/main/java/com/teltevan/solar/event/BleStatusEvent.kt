/*
 * Carries a BLE status plus an optional device and text payload, both defaulting to null.
 */
package com.teltevan.solar.event

import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.enums.BleStatus

data class BleStatusEvent(val bleStatus: BleStatus, var bleDevice: BleRssiDevice? = null, var data: String? = null)
