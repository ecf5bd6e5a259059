/*
 * Bottom menu entries, each holding an integer key: 0 or 1.
 */
package com.teltevan.solar.enums

enum class EBottomMenu(val key: Int) {
    DEVICE_LIST(0), //单灯
    DEVICE_GROUP(1) //分组
}
