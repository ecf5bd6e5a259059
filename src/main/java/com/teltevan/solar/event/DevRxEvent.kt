package com.teltevan.solar.event

/**
 * 设备发送到APP的所有指令
 */
data class DevRxEvent(val data: String)
