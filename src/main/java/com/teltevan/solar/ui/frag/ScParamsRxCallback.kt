/*
 * Relays both parameter callbacks to a ScParamsFrag and wraps each call in ThreadUtils.ui, so
 * setParams1 and setParams2 run on the UI thread. The device argument is not used.
 */
package com.teltevan.solar.ui.frag

import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import com.teltevan.solar.callback.RxCallback

class ScParamsRxCallback(private val frag: ScParamsFrag) : RxCallback() {

    override fun onParams1(device: BleDevice?, data: String) {
        ThreadUtils.ui {
            frag.setParams1(data)
        }
    }

    override fun onParams2(device: BleDevice?, data: String) {
        ThreadUtils.ui {
            frag.setParams2(data)
        }
    }

}
