package com.teltevan.solar.enums

/**
 * k is the model byte (byte 5) of the handshake reply and uses the same codes as EProCode: the SL
 * models 1..6, the SC models from 7. v is the model prefix of the broadcast name.
 */
enum class EModel(val k: Int, val v: String) {
    NONE(-1, ""),
    ST_1P1530(1, "1P1530"),
    ST_1U1530(2, "1U1530"),
    ST_3U1040(3, "3U1040"),
    ST_1M2035(4, "1M2035"),
    ST_3M1060(5, "3M1060"),
    ST_3M1560(6, "3M1560"),
    SC_MP1103(7, "MP1103"),
    SC_MPF103(8, "MPF103"),
    SC_MP2205(9, "MP2205"),
    SC_MP3210(10, "MP3210"),
    SC_MP4215(11, "MP4215"),
    SC_MP3407(12, "MP3407")
}
