/*
 * Immutable event value pairing a BLE address with an alias string.
 */
package com.teltevan.solar.bean

data class DeviceModifySuccessEvent(val bleAddress: String, val deviceAlias: String)
