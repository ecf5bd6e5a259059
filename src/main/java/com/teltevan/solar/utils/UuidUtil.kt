package com.teltevan.solar.utils

import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.bean.GattBean

object UuidUtil {

    /**
     * Devices whose GATT service was discovered, with the service and characteristics found. Kept
     * in insertion order, because isDevConncted checks the first entry.
     */
    val curUuidMap: MutableMap<BleRssiDevice, GattBean> = LinkedHashMap()
}
