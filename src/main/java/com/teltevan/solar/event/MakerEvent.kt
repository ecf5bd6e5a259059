/*
 * Holds the maker's details as five strings, each defaulting to empty.
 */
package com.teltevan.solar.event

data class MakerEvent(
    val provider: String = "",
    val maker: String = "",
    val phoneNo: String = "",
    val madeDate: String = "",
    val warrantyPeriod: String = ""
)
