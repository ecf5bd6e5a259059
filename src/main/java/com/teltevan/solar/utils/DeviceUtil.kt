/*
 * Holds a fixed set of page strings as read-only properties of one Kotlin object, each written as
 * hex text with two digits per byte. Nothing in the object reads, parses or combines them; they
 * are only constant data that other code takes by name. Pages page000 through page060 share one
 * width, page128 is longer, and the numbering jumps straight from 60 to 128. Most pages repeat the
 * all-f text of page000, so only page001, 002, 004, 005, 007, 008, 009, 012 and 128 carry other
 * content. No code here checks length or hex validity, so an edited value must keep its width and
 * format by hand.
 */
package com.teltevan.solar.utils

/**
 * As a Kotlin object it is created once, on first access, and every property is initialised then
 * in declaration order; no property has a setter, so each string stays the same for the whole
 * process.
 */
object DeviceUtil {

    /**
     * Reference filler text: page003, page006, page010, page011 and every page from page013 to
     * page060 hold exactly this same string.
     */
    val page000: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"
    /**
     * idn-model-sn control page
     */
    val page001: String = "60695854667a80fd79d16280ffffffffffffffffffffffffffffffffffffffff"

    /**
     *  human*16 human*16 human*16 human*16
     */
    val page002: String = "3133393838383837373737ffffffffffffffffffffffffffffff000000000000"

    /**
     * Filler page between the page002 text and the page004 content, identical to page000.
     */
    val page003: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    /**
     * bms-need   00-01 id 02 page  04 = 249 0.1V ,05 = 055 0.1V  04 ->
     */
    val page004: String = "1b180000000064646464640001038403d401f4004104b003fc0104e204ce0000"

    /**
     * control -  bt switch
     *              "1" ->  在线模式     "0"  ->  搜索模式       "3"  ->   关闭模式
     * 00 = 正常  ( 锁止,单机 )  01 = 并机 ( 锁止,并机 )     03 = 休眠  (锁止,休眠)  04 = 手动  ( 手动 ,单机 )  05 = 关机 ( 关机 ,单机)
     */
    val page005: String = "0000006464646464000000000000000000000000000000000000000000000000"

    /**
     * Filler page between the control page005 and the read-only page007, identical to page000.
     */
    val page006: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    /**     只读目录
     * @content
     * [02 - 03] 固件版本
     * [04 - 05] bms
     * [06 - 07] 电压校准1
     * [08 - 09] 电压 1
     * [16 - 17] MPP2
     * [18 - 19] 负载2
     * [20 - 21] 电压校准3
     * [22 - 23] 电压3
     * [24 - 25] Mppt 1
     * [26 - 27] Mppt 2
     * [28 - 29] Mppt 3
     **/
    /**
     * 003b:电压校准1 --> electric  02 = 电压校准1
     */
    val page007: String = "000000000000000000000000000000000000002008000000003801406c0a0020"

    /**
     * macAddress
     */
    val page008: String = "5699ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    /**
     * GCBT-00-40  sn
     * GCBC-02-56
     */
    val page009: String = "41433a46464646313041433a46464646313041433a46464646313041433a4646"

    /**
     * page010 and page011 are two filler pages between the page009 text and page012, both
     * identical to page000.
     */
    val page010: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    /**
     * Second of the two filler pages just before page012.
     */
    val page011: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    /**
     * 0-3 [0x14 (PCBA),0xF1(GEBC) ] spv 897x
     * [0x14  (PCBA),0xb4(GCBC)]
     */
    val page012: String = "41542b4e414d453d45544133552d414c30303130a364000800000000f1ffff14"

    /**
     * Starts an unbroken run of filler pages from page013 to page060, which is 48 pages, all
     * identical to page000.
     */
    val page013: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page014: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page015: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page016: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page017: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page018: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page019: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page020: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page021: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page022: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page023: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page024: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page025: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page026: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page027: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page028: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page029: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page030: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page031: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page032: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page033: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page034: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page035: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page036: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page037: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page038: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page039: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page040: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page041: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page042: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page043: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page044: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page045: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page046: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page047: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page048: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page049: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page050: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page051: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page052: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page053: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page054: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page055: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page056: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page057: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page058: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    val page059: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    /**
     * Last of the filler run; the object declares no property for any index from 061 to 127, and
     * the next property is page128.
     */
    val page060: String = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"

    //@formatter:off
    /** bms info | mppt 1 & mppt三的单位电流    */
    val page128: String = "101b05120000027c00b400003000000000ff84051200000000000000b303000b0149041900000000ffffffffffffffffffffffffffffffffffffffffffffffff"
    //@formatter:on
}
