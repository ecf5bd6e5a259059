/*
 * Two digit places, keyed 1 and 2, with no other data.
 */
package com.teltevan.solar.enums

enum class EDigitPlace(val key: Int) {
    ONE(1), //时钟小位
    TWO(2) // 时钟大位
}
