/*
 * Immutable data class carrying only a file name, compared by that value.
 */
package com.teltevan.solar.event

data class SaveParamsEvent(val fileName: String)
