/*
 * Two sides with fixed keys 1 and 2; v is mutable and shared process-wide.
 */
package com.teltevan.solar.enums

enum class EChargeImg(val k: Int, var v: Boolean) {
    LEFT(1, false), //显示充电图片
    RIGHT(2, false) //显示充电图片

}
