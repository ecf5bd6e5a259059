/*
 * Click listener that receives the full BleRssiDevice list plus an EDeviceType, not a single item.
 */
package com.teltevan.solar.callback

import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.enums.EDeviceType
import java.util.ArrayList

interface IBleItemClickLisenter {
    fun onItemClick(bleDeviceList: ArrayList<BleRssiDevice>, eDeviceType: EDeviceType)
}
