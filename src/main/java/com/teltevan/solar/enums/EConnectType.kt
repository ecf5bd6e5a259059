/*
 * Connection kinds keyed 1 for SINGLE and 17 (0x11) for GROUP.
 */
package com.teltevan.solar.enums

enum class EConnectType(val key: Int) {
    SINGLE(1), //单灯
    GROUP(17) //分组
}
