/*
 * Offers five remote actions on a connected device through one shared click listener. Each click
 * first checks BLE status, then the connection. It then either posts a page change on EventBus,
 * hands off to the registered params callback, sends a light-test or sleep frame through SlUtil,
 * or opens the export dialog. The export dialog opens only after every data page has been
 * received.
 */
package com.teltevan.solar.ui.frag

import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.event.ViewPageChangeEvent
import com.teltevan.solar.ui.dialog.E2promExportDialog
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.SlUtil
import com.lordetor.eta.R
import android.view.View
import kotlinx.android.synthetic.main.frag_sl_remote.*
import org.greenrobot.eventbus.EventBus

class SlRemoteFrag : BaseFrag() {
    private val pvUtil = SlUtil.instance()

    override fun onSubListener() {
        tvReadParams.setOnClickListener(onClickListener)
        tvSendParams.setOnClickListener(onClickListener)
        tvLIghtTest.setOnClickListener(onClickListener)
        tvSendSleep.setOnClickListener(onClickListener)
        tvSendRecord.setOnClickListener(onClickListener)
    }

    private val onClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // The BLE check runs on every click, even before the view is null-checked.
            if (!BleUtil.instance().checkBleStatus(context)) return

            if (v == null) return
            when (v.id) {
                R.id.tvReadParams -> {
                    if (!context.isConnected()) return
                    // Posts ViewPageChangeEvent with index 1 to whatever subscribes to it.
                    EventBus.getDefault().post(ViewPageChangeEvent(1))
                }
                R.id.tvSendParams -> {
                    if (!context.isConnected()) return
                    // The safe call means the click does nothing when no params listener is
                    // registered on SlUtil.
                    pvUtil.iSlParamsRxResult?.onSetPvParams()
                }

                R.id.tvLIghtTest -> {
                    if (!context.isConnected()) return

                    // The frame is the light-test constant, the hex of 50 from intToHex, and the
                    // "ca" trailer.
                    var str = Constant.TX_LIGHT_TEST + pvUtil.intToHex(50) + "ca"
                    pvUtil.txNormalSend(ERxType.SINGLE_RESULT, str)
                }

                R.id.tvSendSleep -> {
                    if (!context.isConnected()) return

                    pvUtil.txNormalSend(ERxType.SINGLE_RESULT, Constant.TX_SLEEP)
                }

                R.id.tvSendRecord -> {
                    if (!context.isConnected()) return
                    // mPageIndex must have reached RX_PAGE_CNT, meaning all pages were received;
                    // otherwise a message is shown and nothing is exported.
                    if (pvUtil.mPageIndex < Constant.RX_PAGE_CNT) {
                        context.showMesssage(getString(com.teltevan.solar.R.string.m_device_data_has_not_been_received))
                        return
                    }

                    E2promExportDialog.show(context, R.id.tvSendRecord, null)
                }
            }
        }

    }

    override fun onSubLayout(): Int {
        return com.teltevan.solar.R.layout.frag_sl_remote
    }
}
