package com.teltevan.solar.event

/**
 * 修改了设备名字刷新列表
 */
data class DeviceNameEvent(val data:String)
