package com.teltevan.solar.bean

import com.teltevan.solar.enums.EGroupResult

/**分组value*/
data class GroupValue(var groupId: Long = 0L, val bleRssiDevice: BleRssiDevice, var imgRes: Int = -1/**显示图片id*/, var isSelect: Boolean = false, var isSend: Boolean = true, var result: Int = EGroupResult.NONE.key/**是否成功*/, var resultData: String? = null)
