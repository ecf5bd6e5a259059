package com.teltevan.solar.enums

/**
 * NONE (0) means never set, which is distinct from FAILURE (2).
 */
enum class EGroupResult(val key: Int) {
    NONE(0), //未设置过
    SUCCESS(1), //设置成功
    FAILURE(2) // 设置失败
}
