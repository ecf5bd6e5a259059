/*
 * Hosts a two-page ViewPager2, the device list and the device groups, with tabs titled from each
 * page's tag. It also wires two checkbox rows that set the shared flags SlUtil.isLightTest and
 * BleUtil.isDeviceFilter. EventBus events jump the pager back to the list page and show or hide
 * the no-device panel when a scan ends. Registration happens in onSubViewCreated and is undone in
 * onDestroyView, and onSubListener needs the view to exist because every lookup goes through
 * requireView.
 */
package com.teltevan.solar.ui.frag

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.enums.BleStatus
import com.teltevan.solar.event.BleStatusEvent
import com.teltevan.solar.event.SingleConnectByNameEvent
import com.teltevan.solar.event.SingleConnectByRssiEvent
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.SlUtil
import com.google.android.material.tabs.TabLayoutMediator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceFrag : BaseFrag(), View.OnClickListener{
    override fun onSubViewCreated() {
        // The isRegistered guard stops a repeated view creation from registering twice, which
        // EventBus rejects with an exception. The matching unregister is in onDestroyView.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onSubListener() {
        val deviceListFrag = DeviceListFrag().apply {
            this.tag = this@DeviceFrag.getString(R.string.f_device_list)
        }

        val deviceGroupFrag = DeviceGroupFrag().apply {
            this.tag = this@DeviceFrag.getString(R.string.f_dev_group)
        }

        val arrayList = ArrayList<BaseFrag>().apply {
            this.add(deviceListFrag)
            this.add(deviceGroupFrag)
        }

        // The adapter hands back these pre-built instances rather than creating new ones, so
        // position 0 is always the list page and position 1 is the group page.
        requireView().findViewById<ViewPager2>(R.id.vp2Device).apply {
            this.adapter = object : FragmentStateAdapter(this@DeviceFrag.context) {
                override fun getItemCount() = arrayList.size
                override fun createFragment(position: Int) = arrayList[position]
            }
        }

        requireView().findViewById<ViewPager2>(R.id.vp2Device).isUserInputEnabled = true

        // attach must come after the adapter is set, because TabLayoutMediator reads the pager's
        // adapter when it attaches and throws if there is none.
        TabLayoutMediator(requireView().findViewById(R.id.devTabLayout), requireView().findViewById(R.id.vp2Device)) { tab, position ->
            tab.text = arrayList[position].tag as String
        }.attach()
        devFragList = arrayList

        requireView().findViewById<LinearLayout>(R.id.llLightTest).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llDeviceFilter).setOnClickListener(this)
        requireView().findViewById<CheckBox>(R.id.cbLightTest).setOnCheckedChangeListener(onCheckedChangeListener)
        requireView().findViewById<CheckBox>(R.id.cbDeviceFilter).setOnCheckedChangeListener(onCheckedChangeListener)

        requireView().findViewById<CheckBox>(R.id.cbDeviceFilter).isChecked = false
        BleUtil.instance().isDeviceFilter = requireView().findViewById<CheckBox>(R.id.cbDeviceFilter).isChecked
        // The no-device panel stays hidden until a scan reports that it failed or stopped.
        isNoDeviceShow(false)
    }

    private var devFragList:ArrayList<BaseFrag> ?= null

    private val onCheckedChangeListener = object :CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            when(buttonView) {
                requireView().findViewById<CheckBox>(R.id.cbLightTest) -> {
                    SlUtil.instance().isLightTest = isChecked
                }
                requireView().findViewById<CheckBox>(R.id.cbDeviceFilter) -> {
                    BleUtil.instance().isDeviceFilter = isChecked
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * GONE, unlike INVISIBLE, also frees the panel's space in the layout.
     */
    private fun isNoDeviceShow(isNoDevice:Boolean) {
        if(isNoDevice) {
            requireView().findViewById<LinearLayout>(R.id.llNoDevice).visibility = View.VISIBLE
        }else {
            requireView().findViewById<LinearLayout>(R.id.llNoDevice).visibility = View.GONE
        }
    }

    /**
     * Either connect event, by name or by RSSI, scrolls back to page 0, the device list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnectByNameEvent(mEvent:SingleConnectByNameEvent) {
        requireView().findViewById<ViewPager2>(R.id.vp2Device).setCurrentItem(0,true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnectByRssiEvent(mEvent:SingleConnectByRssiEvent) {
        requireView().findViewById<ViewPager2>(R.id.vp2Device).setCurrentItem(0,true)
    }

    /**
     * SCAN_PREPARE hides the panel. SCAN_FAILED and SCAN_STOP show it only when bleRssiDeviceList
     * is null or empty; for example, a stop with 3 devices found keeps it hidden. Other statuses
     * leave the panel as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleStatusEvent(mEvent:BleStatusEvent) {
        when(mEvent.bleStatus) {
            BleStatus.SCAN_PREPARE -> {
                isNoDeviceShow(false)
            }
            BleStatus.SCAN_FAILED -> {
                isNoDeviceShow(BleUtil.instance(). bleRssiDeviceList.isNullOrEmpty())
            }
            BleStatus.SCAN_STOP -> {
                isNoDeviceShow(BleUtil.instance(). bleRssiDeviceList.isNullOrEmpty())
            }
            else -> {}
        }
    }

    override fun onSubLayout() = R.layout.frag_device

    override fun onClick(v: View?) {
        when(v) {
            requireView().findViewById<LinearLayout>(R.id.llLightTest) -> {
                requireView().findViewById<CheckBox>(R.id.cbLightTest).isChecked = !requireView().findViewById<CheckBox>(R.id.cbLightTest).isChecked
                SlUtil.instance().isLightTest = requireView().findViewById<CheckBox>(R.id.cbLightTest).isChecked
            }
            requireView().findViewById<LinearLayout>(R.id.llDeviceFilter) -> {
                requireView().findViewById<CheckBox>(R.id.cbDeviceFilter).isChecked = !requireView().findViewById<CheckBox>(R.id.cbDeviceFilter).isChecked
                BleUtil.instance().isDeviceFilter = requireView().findViewById<CheckBox>(R.id.cbDeviceFilter).isChecked
            }
        }
    }
}
