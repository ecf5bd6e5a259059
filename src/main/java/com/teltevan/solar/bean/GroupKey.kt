package com.teltevan.solar.bean

/**分组key*/
data class GroupKey(var id: Long, var type: Int, var name: String = "", var interfaceNo: String = "", var imgRes: Int = -1/**显示图片id*/, var isSelect: Boolean = false, var isCheck: Boolean = false)
