/*
 * Bundles a data string with connection and rx types; deviceIndex defaults to -1, delayMs to 0.
 */
package com.teltevan.solar.bean

import com.teltevan.solar.enums.EConnectType
import com.teltevan.solar.enums.ERxType

data class TxObj(
    val eConnectType: EConnectType,
    val eRxType: ERxType,
    val data: String,
    val deviceIndex: Int = -1,
    val delayMs: Long = 0
)
