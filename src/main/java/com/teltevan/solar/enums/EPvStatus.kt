package com.teltevan.solar.enums

/**
 * 充电状态：关闭
 * 充电，尚未充电
 * 过压，电池电压超过设定的上限电压,停止充电
 * 过温,温度超过某一设定值,停止充电
 * 短路,太阳能板短路
 * 反接,峰市电池与太阳能板反接
 */
enum class EPvStatus(val k: Int, val v: Int) {
    /**
     * As in ELoadStatus, k equals v; fault codes are 0x0A, 0x14, 0x1E, 0x28.
     */
    CLOSE(0, 0),
    CHARGE(1, 1), //充电
    OVER_VOL(0x0A, 0x0A), //过压电
    OVER_TEMP(0x14, 0x14), //过温
    SHORT_CIRCUIT(0x1E, 0x1E), //短路
    REVERSE_CONNECTION(0x28, 0x28) //反接
}
