/*
 * Carries a device together with its EDeviceType and EModel; all three must be given.
 */
package com.teltevan.solar.event

import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.enums.EDeviceType
import com.teltevan.solar.enums.EModel

data class NavigationEvent(val bleRssiDevice: BleRssiDevice, val eDeviceType: EDeviceType, val eModel: EModel)
