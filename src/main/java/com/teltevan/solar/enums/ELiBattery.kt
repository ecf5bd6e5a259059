package com.teltevan.solar.enums

/**
 * k is the battery id written at parameter offset 0, in the same id space as ELeadBattery.
 * 0x1A is the id of the default record (1S LiFePO4 values) and 0x1B that of the demo record
 * (3S ternary values).
 */
enum class ELiBattery(val k: Int, val v: String) {
    ONE_S_LIFEPO4(0x1A, "1串磷酸铁锂"),
    ONE_S_TERNARY(0x1D, "1串三元锂"),
    CUSTOM(0x1E, "自定义"),
    THREE_S_TERNARY(0x1B, "3串三元锂"),
    FOUR_S_LIFEPO4(0x1C, "4串磷酸铁锂"),
    SIX_S_TERNARY(0x1F, "6串三元锂"),
    SEVEN_S_TERNARY(0x20, "7串三元锂"),
    EIGHT_S_LIFEPO4(0x21, "8串磷酸铁锂")
}
