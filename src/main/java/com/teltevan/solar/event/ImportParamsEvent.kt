package com.teltevan.solar.event

/**
 * 导入参数数据传递
 */
class ImportParamsEvent(val data: String)
