package com.teltevan.solar.enums

/**
 * key is the battery id written at parameter offset 0; ids must not repeat those of ELiBattery,
 * because hexToBatName searches both lists.
 */
enum class ELeadBattery(val key: Int, val value: String) {
    LIQUID_LEAD_ACID(0x10, "液体铅酸"),
    GEL(0x11, "胶体"),
    AGM(0x12, "AGM灌胶"),
    OPEN_LIQUID_LEAD_ACID(0x13, "开口液体铅酸"),
    EXPERT_MODE_LEAD_ACID(0x14, "专家模式铅酸")
}
