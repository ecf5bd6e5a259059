package com.teltevan.solar.enums

/**
 * k is the device-type byte (byte 4) of the handshake reply. NONE is -1, outside the byte range,
 * like EProtocalVer.NONE.
 */
enum class EDeviceType(val k: Int) {
    NONE(-1),
    SL(1), //太阳能路灯
    SC(2), //太阳能控制器
    CI(3)
}
