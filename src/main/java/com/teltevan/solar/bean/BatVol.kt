package com.teltevan.solar.bean

/**
 * One battery-voltage row: label and value text.
 */
data class BatVol(val name: String, val value: String)
