package com.teltevan.solar.event

/**
 * 全灯出厂重置，全灯休眠，实时控制，智能控制，光控
 */
data class GroupSendingEvent(val groupType: Int)
