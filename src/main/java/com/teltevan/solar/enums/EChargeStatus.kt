/*
 * Charge states keyed by high-nibble values 0x00, 0x10 and 0x20, each with a label.
 */
package com.teltevan.solar.enums

enum class EChargeStatus(val k: Int, val v: String) {
    DAY(0x00, "白天"),
    NIGHT(0x10, "晚上"),
    SWAP(0x20, "交换")
}
