/*
 * Immutable value pairing a battery's integer id with its name.
 */
package com.teltevan.solar.bean

data class BatteryBean(val id: Int, val name: String)
