/*
 * Click listener that reports the chosen option as an integer selectType.
 */
package com.teltevan.solar.callback

interface ISelectItemClickListener {
    fun onClick(selectType: Int)
}
