package com.teltevan.solar.event

import com.teltevan.solar.bean.BleRssiDevice

/**
 * 单灯设置完毕后将结果返回给分组界面进行刷新UI
 */
data class GroupResultEvent(val device: BleRssiDevice, val data: String)
