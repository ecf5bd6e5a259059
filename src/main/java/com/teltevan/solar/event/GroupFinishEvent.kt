package com.teltevan.solar.event

/**
 * 所有分组任务执行完毕，刷新设备列表数据
 */
class GroupFinishEvent
