package com.teltevan.solar.enums

/**
 * data starts at 1, so it is always ordinal plus one.
 */
enum class ESelectType(val data: Int) {
    SCAN(1),//扫描定位
    DISTANCE(2),//蓝牙距离
    LIST(3) //列表
}
