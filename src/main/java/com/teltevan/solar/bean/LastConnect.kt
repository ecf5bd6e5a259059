/*
 * Keeps the settings and device selections of a connection in one mutable data holder. Every field
 * has a default, so an instance made with no arguments means nothing is chosen yet: the enums are
 * NONE, except the connect type, which is SINGLE.
 */
package com.teltevan.solar.bean

import com.teltevan.solar.enums.EConnectType
import com.teltevan.solar.enums.EDeviceType
import com.teltevan.solar.enums.EModel
import com.teltevan.solar.enums.ERxType

/**
 * The two device lists are val, so callers change their contents instead of assigning new lists.
 */
data class LastConnect(var eConnectType: EConnectType = EConnectType.SINGLE,
                       var eRxType: ERxType = ERxType.NONE/*生产类型*/,
                       var eDeviceType: EDeviceType = EDeviceType.NONE,
                       var eModel: EModel = EModel.NONE/*板子型号*/, var protocalVer: Int = -1,
                       val singleDeviceList: ArrayList<BleRssiDevice> = ArrayList()/**唤醒之后,选择之后的单个显示*/,
                       val groupValueList: ArrayList<GroupValue> = ArrayList()/**唤醒之后的群组显示,搜索时候的群组显示*/,
                       var txData: String? = null, var deviceIndex: Int = -1/**tx选中哪个设备的tx数据,如果是-1,则全部发送tx数据,否则单个发送*/, var connectBleName: String? = null, var isConnectByRssi: Boolean = false, var isSuccessFilter: Boolean = false/*解析最后一块状态过滤*/, var isOffline: Boolean = false)
