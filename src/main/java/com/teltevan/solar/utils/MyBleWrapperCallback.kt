package com.teltevan.solar.utils

import cn.com.heaton.blelibrary.ble.callback.wrapper.BleWrapperCallback
import com.teltevan.solar.bean.BleRssiDevice

/**
 * Library-level callback handed to Ble.options(); the app handles its BLE events in BleUtil, so
 * nothing is overridden here.
 */
class MyBleWrapperCallback : BleWrapperCallback<BleRssiDevice>()
