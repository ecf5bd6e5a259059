/*
 * Shows the devices in bleUtil.lastConnect.groupValueList and lets the user run one batch
 * operation on them (params, sleep or maker), keeping success and failure counts as per-device
 * results arrive over EventBus. Registration happens in onSubCreate and ends in onSubDestroy, and
 * every subscriber runs on the main thread. All run state lives in bleUtil.lastConnect (eRxType,
 * deviceIndex, txData, isSuccessFilter), which the click handler, the BLE status handler and the
 * result handler all read and write. For sleep, devices are worked through by deviceIndex: a ready
 * GATT service sends txData to the current index, and a failure moves the index on and connects
 * the next device.
 */
package com.teltevan.solar.ui.frag

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teltevan.solar.R
import com.teltevan.solar.adapter.BleGroupListFragAdapter
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.enums.BleStatus
import com.teltevan.solar.enums.EGroupResult
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.event.BleStatusEvent
import com.teltevan.solar.event.GroupFinishEvent
import com.teltevan.solar.event.GroupResultEvent
import com.teltevan.solar.event.PvGroupParamsEvent
import com.teltevan.solar.event.PvGroupSettingEvent
import com.teltevan.solar.utils.ActivityManage
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.SlUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SlGroupListFrag : BaseFrag(), View.OnClickListener {
    private val pvUtil = SlUtil.instance()
    private val bleUtil = BleUtil.instance()
    /**
     * Created lazily, so onSubListener attaches the same instance that later calls to resetData
     * and setItemResult update.
     */
    private val bleGroupListFragAdapter by lazy { BleGroupListFragAdapter() }

    override fun onSubListener() {
        // Clears every device's result flags so the counters below start at zero each time the
        // list is set up.
        for (groupValue in bleUtil.lastConnect.groupValueList) {
            groupValue.bleRssiDevice.isSuccess = false
            groupValue.bleRssiDevice.isLightTest = false
        }

        requireView().findViewById<RecyclerView>(R.id.rvDeviceList)
            .addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.rvDeviceList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvDeviceList).adapter =
            bleGroupListFragAdapter
        // Setting NONE means the first button press never matches the current type in
        // resetAdapterData, so the success filter starts switched off.
        bleUtil.lastConnect.eRxType = ERxType.NONE
        bleGroupListFragAdapter.setData(bleUtil.lastConnect.groupValueList)

        requireView().findViewById<TextView>(R.id.tvSettingParams).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSettingSleep).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSettingMaker).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTotalCnt).text =
            bleUtil.lastConnect.groupValueList.size.toString()
        requireView().findViewById<TextView>(R.id.tvSuccessCnt).text = "0"
        requireView().findViewById<TextView>(R.id.tvFailureCnt).text = "0"
    }

    override fun onSubLayout(): Int {
        return R.layout.frag_sl_group_list
    }

    override fun onSubCreate(savedInstanceState: Bundle?) {
        // The guard stops a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onSubDestroy() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Holds the last button pressed so that pressing it again with the filter checked keeps the
     * earlier results.
     */
    private var lastView: View? = null
    override fun onClick(v: View?) {
        if (!BleUtil.instance().checkBleStatus(context)) return
        // An empty group shows a message instead of starting a run.
        if (bleUtil.lastConnect.groupValueList.size <= 0) {
            context.showMesssage(getString(R.string.m_dev_select_empty))
            return
        }

        v?.let {
            // Results are cleared unless the filter is checked and the same button is pressed
            // again. For example, after Sleep, checking the filter and pressing Sleep keeps the
            // flags, but pressing Maker clears them.
            if (!requireView().findViewById<CheckBox>(R.id.cbSuccessFilter).isChecked || lastView == null || lastView != v) {
                requireView().findViewById<TextView>(R.id.tvSuccessCnt).text = "0"
                requireView().findViewById<TextView>(R.id.tvFailureCnt).text = "0"
                for (groupValue in bleUtil.lastConnect.groupValueList) {
                    groupValue.bleRssiDevice.isSuccess = false
                    groupValue.bleRssiDevice.isLightTest = false
                }
            }
            lastView = v
            // Each branch compares v with the button view looked up again from the layout.
            when (v) {
                requireView().findViewById<TextView>(R.id.tvSettingParams) -> {
                    resetAdapterData(ERxType.GROUP_PARAMS)
                    EventBus.getDefault().post(PvGroupParamsEvent())
                }
                requireView().findViewById<TextView>(R.id.tvSettingSleep) -> {
                    resetAdapterData(ERxType.GROUP_SLEEP)
                    // The sleep run is set up here with its type, the TX_SLEEP payload and the
                    // stored filter flag before any device connects.
                    bleUtil.prepareGroupConnect(
                        ERxType.GROUP_SLEEP,
                        Constant.TX_SLEEP,
                        bleUtil.lastConnect.isSuccessFilter
                    )
                    // The run starts at the first device; failure handling below moves the index
                    // forward.
                    bleUtil.lastConnect.deviceIndex = 0
                    pvUtil.groupDeviceConnect(bleUtil.lastConnect.deviceIndex)
                }
                requireView().findViewById<TextView>(R.id.tvSettingMaker) -> {
                    resetAdapterData(ERxType.GROUP_MAKER)
                    EventBus.getDefault().post(PvGroupSettingEvent())
                }
            }
        }
    }

    private fun resetAdapterData(eRxType: ERxType) {
        // The checkbox is only honoured when the same operation runs again. Switching to a
        // different operation always turns the filter off.
        if (bleUtil.lastConnect.eRxType == eRxType) {
            bleUtil.lastConnect.isSuccessFilter =
                requireView().findViewById<CheckBox>(R.id.cbSuccessFilter).isChecked
            bleGroupListFragAdapter.resetData(bleUtil.lastConnect.isSuccessFilter)
        } else {
            bleUtil.lastConnect.isSuccessFilter = false
            bleGroupListFragAdapter.resetData(bleUtil.lastConnect.isSuccessFilter)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleStatusEvent(event: BleStatusEvent) {
        when (event.bleStatus) {
            // When a group device's GATT service is ready, the stored payload is sent for the
            // current type and device index.
            BleStatus.GATT_SERVICE_CONNECT_GROUP -> pvUtil.txNormalSend(
                bleUtil.lastConnect.eRxType,
                bleUtil.lastConnect.txData,
                bleUtil.lastConnect.deviceIndex
            )
            BleStatus.GATT_DISCONNECT_GROUP -> {
                event.bleDevice?.let{ dev->
                    if (!dev.isActiveDisconnected) {
                        handleFailure(dev)
                    }
                }
            }
            BleStatus.SCAN_STOP_GROUP -> {
                event.bleDevice?.let{ dev->
                    if (dev.bleName.equals(event.data, ignoreCase = true)) {
                        handleFailure(dev)
                    }
                }
            }

            // Shows the loading indicator as each group connection is prepared.
            BleStatus.CONNECT_PREPARE_GROUP -> ActivityManage.instatnce().showLoading(context)
            else -> {
            }
        }
    }

    // Marks the device as failed and moves on to the next device in the group
    private fun handleFailure(device: BleRssiDevice) {
        handleGroupResult(device, EGroupResult.FAILURE)
        // The index moves past the failed device before the next connect, so that device is not
        // tried again.
        bleUtil.lastConnect.deviceIndex += 1
        pvUtil.groupDeviceConnect(bleUtil.lastConnect.deviceIndex)
    }

    private fun handleGroupResult(bleRssiDevice: BleRssiDevice?, eGroupResult: EGroupResult) {
        // A null device is ignored, leaving the counters unchanged.
        bleRssiDevice?.let{
            when (eGroupResult) {
                EGroupResult.SUCCESS -> it.isSuccess = true
                EGroupResult.FAILURE -> it.isSuccess = false
                else -> {
                }
            }
            // The counts are rebuilt from the whole list rather than adjusted. Devices not yet
            // processed have isSuccess false, so they count as failures. With 5 devices and 2
            // successes, the counts show 2 and 3.
            var successCnt = 0
            var failureCnt = 0
            for (groupValue in bleUtil.lastConnect.groupValueList) {
                if (groupValue.bleRssiDevice.isSuccess) successCnt++ else failureCnt++
            }
            requireView().findViewById<TextView>(R.id.tvSuccessCnt).text = successCnt.toString()
            requireView().findViewById<TextView>(R.id.tvFailureCnt).text = failureCnt.toString()
            // Passes the device and its result to the adapter so that its row can show the
            // outcome.
            bleGroupListFragAdapter.setItemResult(it, eGroupResult)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupResultEvent(event: GroupResultEvent) {
        // Success and failure codes for params, maker and sleep map to the two results. Over-range
        // and password errors count as failures, and any other code is ignored.
        if (event.data == Constant.RX_SUCCESS) {
            handleGroupResult(event.device, EGroupResult.SUCCESS)
        } else if (event.data == Constant.RX_FAILURE) {
            handleGroupResult(event.device, EGroupResult.FAILURE)
        } else if (event.data == Constant.RX_SET_MAKER_SUCCESS) {
            handleGroupResult(event.device, EGroupResult.SUCCESS)
        } else if (event.data == Constant.RX_SET_MAKER_FAILURE) {
            handleGroupResult(event.device, EGroupResult.FAILURE)
        } else if (event.data == Constant.RX_SLEEP_SUCCESS) {
            handleGroupResult(event.device, EGroupResult.SUCCESS)
        } else if (event.data == Constant.RX_SLEEP_FAILURE) {
            handleGroupResult(event.device, EGroupResult.FAILURE)
        } else if (event.data == Constant.RX_OVER_RANGE || event.data == Constant.RX_PWD_ERROR) {
            handleGroupResult(event.device, EGroupResult.FAILURE)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupFinishEvent(event: GroupFinishEvent) {
        // Hides the loading indicator that was shown while group connections were being prepared.
        context.hideLoading()
    }

}
