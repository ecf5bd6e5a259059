/*
 * Data class holding one page index, compared by value through generated equals.
 */
package com.teltevan.solar.event

data class ViewPageChangeEvent(val pageIndex: Int)
