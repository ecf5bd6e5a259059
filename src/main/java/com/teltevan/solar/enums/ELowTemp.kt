package com.teltevan.solar.enums

/**
 * The low-temperature picker index is compared with k directly, so keys equal list positions.
 */
enum class ELowTemp(val k: Int, val v: String) {
    NORMAL_CHARGING(0, "正常充电"),
    NO_CHARGING(1, "禁止充电")
}
