/*
 * Shows the saved device groups in an ExpandableListView, fed from SlUtil.groupMap after
 * readGroupMap(context) loads it. The add button checks BLE status and then requests permissions
 * before opening GroupActivity. The delete button opens the adapter's dialog only when an item is
 * selected. EventBus events refresh the list, rename a device entry, or open GroupActivity or
 * SlGroupActivity. Registration happens when the layout is requested and ends in onSubDestroy.
 */
package com.teltevan.solar.ui.frag

import android.view.View
import android.widget.ExpandableListView
import com.teltevan.solar.R
import com.teltevan.solar.adapter.GroupExpandableListViewAdapter
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.bean.DeviceModifySuccessEvent
import com.teltevan.solar.event.AddDeviceEvent
import com.teltevan.solar.event.AddGroupEvent
import com.teltevan.solar.event.GroupSendingEvent
import com.teltevan.solar.ui.activity.GroupActivity
import com.teltevan.solar.ui.activity.SlGroupActivity
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.SlUtil
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lx.permission.IPermissionCallback
import com.lx.permission.PermissionManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceGroupFrag : BaseFrag(),View.OnClickListener{
    private val pvUtil = SlUtil.instance()
    val groupExpandableListViewAdapter:GroupExpandableListViewAdapter by lazy {
        GroupExpandableListViewAdapter(
            requireView().findViewById(
                R.id.expandableListView
            )
        )}

    private val mIPermissionCallback = object : IPermissionCallback {
        override fun granted(requestCode: Int) {//permission granted
            context.redirectNoParam(GroupActivity::class.java)
        }
    }

    /**
     * Nothing happens if the BLE check fails. Otherwise the callback is set before the request so
     * the result can reach it.
     */
    private fun showDeviceList(){
        if(!BleUtil.instance().checkBleStatus(context)) return
        PermissionManager.getInstance().setIPermissionCallback(mIPermissionCallback, 0)
        PermissionManager.getInstance().requestPermission(context, BleUtil.instance().permissionArr)
    }

    override fun onSubLayout():Int  {
        // The isRegistered guard keeps a repeated layout request from registering this fragment a
        // second time.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        return R.layout.frag_device_group
    }

    override fun onSubListener() {
        pvUtil.readGroupMap(context)
        requireView().findViewById<ExpandableListView>(R.id.expandableListView).setAdapter(groupExpandableListViewAdapter)
        groupExpandableListViewAdapter.setData(pvUtil.groupMap)

        requireView().findViewById<FloatingActionButton>(R.id.fabAddGroup).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.fabDelGroup).setOnClickListener(this)
    }

    override fun onSubData() {

    }

    override fun onSubDestroy() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddGroupEvent(mEvent:AddGroupEvent){
        // Passes the current in-memory groupMap to the adapter again, without calling
        // readGroupMap.
        groupExpandableListViewAdapter.setData(pvUtil.groupMap)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceModifySuccessEvent(mEvent:DeviceModifySuccessEvent){
        // Updates the shown alias of the entry matching the event's BLE address.
        groupExpandableListViewAdapter.modifyItem(mEvent.bleAddress, mEvent.deviceAlias)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddDeviceEvent(mEvent:AddDeviceEvent){
        context.redirectWithExtra(mEvent.groupId,GroupActivity::class.java)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupSendingEvent(mEvent:GroupSendingEvent){
        // Any running scan is stopped before the group-sending screen opens.
        if( BleUtil.instance().isScanning()) BleUtil.instance().stopScan()
        context.redirectNoParam(SlGroupActivity::class.java)
    }

    override fun onClick(v:View?) {
        v.apply {
            if(this == requireView().findViewById<FloatingActionButton>(R.id.fabAddGroup)){
                showDeviceList()
            }else if(this == requireView().findViewById<FloatingActionButton>(R.id.fabDelGroup)){
                // A getDeleteIndex result of -1 means nothing is selected, so a message is shown
                // instead of the delete dialog.
                if(groupExpandableListViewAdapter.getDeleteIndex() == -1) this@DeviceGroupFrag.context.showMesssage(this@DeviceGroupFrag.context.getString(R.string.m_no_select_item))
                else groupExpandableListViewAdapter.showDeleteDialog(this@DeviceGroupFrag.context)
            }
        }
    }
}
