package com.teltevan.solar.enums

/**
 * k is both the key in mBatTypeArray and its position there, and the type picker lists lithium
 * first, so LITHIUM_BAT must be 0 and LEAD_BAT 1. CUSTOM is only returned, never stored.
 */
enum class EBatteryType(val k: Int, val v: String) {
    LITHIUM_BAT(0, "锂电池"),
    LEAD_BAT(1, "铅酸电池"),
    CUSTOM(2, "自定义类型")
}
