/*
 * Battery type with a string id, a name and its BatteryBean entries.
 */
package com.teltevan.solar.bean

data class BatteryTypeBean(val id: String, val name: String, val bats: List<BatteryBean>)
