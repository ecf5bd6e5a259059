package com.teltevan.solar.event

/**
 * 导出在线参数刷新数据
 */
class ExportOnlineParamsEvent
