/*
 * Two parameterless hooks, one for live data and one for params.
 */
package com.teltevan.solar.callback

interface IRxHandle {
    fun handleRxLive()
    fun handleRxParams()
}
