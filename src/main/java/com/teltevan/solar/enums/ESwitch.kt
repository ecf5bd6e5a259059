/*
 * On/off choice: key 0 means disabled, 1 enabled, v labels it.
 */
package com.teltevan.solar.enums

enum class ESwitch(val k: Int, val v: String) {
    DISABLE(0, "关闭"),
    ENABLE(1, "开启")
}
