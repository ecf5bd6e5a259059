package com.teltevan.solar.event

/**
 * 新建分组界面退出，设置主页button可以点击
 */
class AddGroupEvent
