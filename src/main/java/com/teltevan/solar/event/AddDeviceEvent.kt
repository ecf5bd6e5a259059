package com.teltevan.solar.event

/**
 * 添加设备退出刷新UI
 */
data class AddDeviceEvent(val groupId:Long)
