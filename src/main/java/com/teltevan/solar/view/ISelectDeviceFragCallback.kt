/*
 * Declares one callback, onGetGroupInfo, taking no arguments and returning nothing.
 */
package com.teltevan.solar.view

interface ISelectDeviceFragCallback {

    fun onGetGroupInfo()

}
