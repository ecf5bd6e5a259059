package com.teltevan.solar.enums

/**
 * Sc battery presets. k is the picker index (mBatList is filled in this order) and is sent as
 * byte 0 of the Sc parameter frame, so keys run 0..6 in declaration order.
 */
enum class EBattery(val k: Int, val v: String) {
    CUSTOM(0, "自定义"),
    VRLA(1, "VRLA"),
    GEL(2, "胶体"),
    AGM(3, "AGM"),
    OPEN_LIQUID_LEAD_ACID(4, "开口液体铅酸"),
    THREE_S_TERNARY(5, "3串三元锂"),
    FOUR_S_LIFEPO4(6, "4串磷酸铁锂")
}
