/*
 * Load states whose k and v always match: 0-3 for load levels, 0x0A, 0x14 and 0x1E (10, 20, 30)
 * for shutdown causes.
 */
package com.teltevan.solar.enums

/**
 * 开路，小负载，中负载，大负载
 */
enum class ELoadStatus(val k: Int, val v: Int) {
    CLOSE(0, 0),
    LIGHT(1, 1),
    MEDIUM(2, 2),
    WEIGHT(3, 3),
    OVER_LOAD_CLOSE(0x0A, 0x0A),    //过载
    OVER_TEMP_CLOSE(0x14, 0x14),     //过温
    SHORT_CIRCUIT_CLOSE(0x1E, 0x1E) //短路
}
