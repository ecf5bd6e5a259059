/*
 * Protocol versions keyed 1 to 3, with NONE keyed -1 outside that range.
 */
package com.teltevan.solar.enums

enum class EProtocalVer(val k: Int) {
    NONE(-1),
    VER1(1),
    VER2(2),
    VER3(3)
}
