package com.teltevan.solar.enums

/**
 * Sc load mode byte. Keys follow the panels llLoadMode0..4 that each mode shows.
 */
enum class ELoadMode(val k: Int, val v: String) {
    HOUR24_ON(0, "24小时常开"),
    MANUAL_ON(1, "手动开"),
    MANUAL_OFF(2, "手动关"),
    CLOCK_CONTROL(3, "时控"),
    LIGHT_TIME_CONTROL(4, "光控+时控")
}
