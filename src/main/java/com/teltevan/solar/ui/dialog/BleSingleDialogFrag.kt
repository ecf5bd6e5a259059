/*
 * Shows a right-anchored, full-height dialog that lists nearby BLE devices from BleUtil's device
 * list and lets the user pick one to connect to. Callers reach it through the single lazily
 * created instance in the companion, whose show method removes that instance before showing it
 * again. Once the view is ready, the dialog wires the list and swipe-to-refresh and starts a scan
 * if the BLE status check passes. BleStatusEvent posts then drive the refresh spinner:
 * onSubCreateView registers with EventBus and initDestroy stops scanning and unregisters. Tapping
 * an item stops the scan, connects and dismisses.
 */
package com.teltevan.solar.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teltevan.solar.R
import com.teltevan.solar.adapter.BleSingleDialogFragAdapter
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.callback.IBleItemClickLisenter
import com.teltevan.solar.enums.BleStatus
import com.teltevan.solar.enums.EDeviceType
import com.teltevan.solar.event.BleStatusEvent
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Util
import com.lordetor.rmremote.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BleSingleDialogFrag : BaseDialogFrag() {

  /**
   * Built over BleUtil's device list on first access; because lazy caches its result, a null from
   * a first access with no activity attached stays null, and every later adapter call is skipped.
   */
  private val bleSingleDialogFragAdapter: BleSingleDialogFragAdapter? by lazy {
    if (activity != null)
      BleSingleDialogFragAdapter(BleUtil.instance().bleRssiDeviceList)
    else null
  }

  /**
   * Order matters: the scan is stopped before prepareSingleConnect and devConnects run on the
   * tapped list, and the dialog closes only after the connect calls have been issued.
   */
  private val iOnBleItemClickLisenter = object : IBleItemClickLisenter {
    override fun onItemClick(bleDeviceList: ArrayList<BleRssiDevice>, eDeviceType: EDeviceType) {
      if (!BleUtil.instance().checkBleStatus(activity as BaseActivity)) return
      BleUtil.instance().ble.stopScan()
      BleUtil.instance().prepareSingleConnect(bleDeviceList, eDeviceType = eDeviceType)
      BleUtil.instance().devConnects(bleDeviceList)
      dismiss()
    }
  }

  companion object {
    /**
     * One fragment object is shared by every call to show, so its fields and adapter persist
     * across showings.
     */
    val instance: BleSingleDialogFrag by lazy { BleSingleDialogFrag() }

    fun show(fragmentActivity: FragmentActivity) {
      val fm = fragmentActivity.supportFragmentManager
      // Flushes queued transactions first so the remove below acts on the instance's current state
      // before show adds it again.
      fm.executePendingTransactions()
      val ft = fm.beginTransaction()
      ft.remove(instance).commit()
      instance.show(fragmentActivity.supportFragmentManager, BleSingleDialogFrag::class.java.simpleName)
    }
  }

  override fun onSubCreate(savedInstanceState: Bundle?) {
    setStyle(STYLE_NO_TITLE, R.style.fragment_dialog_fullscreen)
  }

  override fun onSubCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // Paired with the unregister in initDestroy; registering twice without that call would make
    // EventBus throw.
    EventBus.getDefault().register(this)
    return inflater.inflate(R.layout.frag_device_list, container, false)
  }

  override fun onSubViewCreated(view: View, savedInstanceState: Bundle?) {
    dialog!!.setCancelable(true)
    dialog!!.setCanceledOnTouchOutside(true)
    val window = dialog!!.window
    val params = window!!.attributes
    context?.let {
      // For example, a 1080 px wide screen gives an 864 px wide dialog, pinned to the right edge
      // at full height.
      params.width = (Util.getScreenWidth(it) * 0.8f).toInt()
      params.height = LinearLayout.LayoutParams.MATCH_PARENT
      params.gravity = Gravity.RIGHT
      dialog!!.window!!.setLayout(params.width, params.height)
    }
  }

  override fun onSubActivityCreated(savedInstanceState: Bundle?) {
    bleSingleDialogFragAdapter?.iOnBleItemClickLisenter = iOnBleItemClickLisenter
    requireView().findViewById<RecyclerView>(R.id.rvSingle).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    requireView().findViewById<RecyclerView>(R.id.rvSingle).layoutManager = LinearLayoutManager(context)
    requireView().findViewById<RecyclerView>(R.id.rvSingle).itemAnimator = null
    requireView().findViewById<RecyclerView>(R.id.rvSingle).adapter = bleSingleDialogFragAdapter

    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
    // A failed status check clears the spinner at once; otherwise all devices are disconnected
    // before a new scan, and the spinner is cleared later by the SCAN_STOP event.
    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
      if (activity != null) {
        if (!BleUtil.instance().checkBleStatus(activity as BaseActivity)) {
          requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
          return@setOnRefreshListener
        }
        BleUtil.instance().devDisconnectAll()
        if (BleUtil.instance().checkBleStatus(context!!)) {
          BleUtil.instance().startScan()
        }
      }
    }
    requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener { dismiss() }
    // The first scan starts automatically when the views are ready, under the same status check as
    // the refresh path.
    if (activity != null) {
      if (BleUtil.instance().checkBleStatus(activity as BaseActivity)) {
        BleUtil.instance().startScan()
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onBleEvent(event: BleStatusEvent) {
    // SCAN_PREPARE resets the adapter's data and shows the spinner, SCAN_STOP hides it, and every
    // other status is ignored.
    when (event.bleStatus) {
      BleStatus.SCAN_PREPARE -> {
        bleSingleDialogFragAdapter?.initData()
        if (!requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
          requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
      }

      BleStatus.SCAN_STOP -> {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
          requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
      }

      else -> {
      }
    }
  }

  override fun initDestroy() {
    BleUtil.instance().ble.stopScan()
    EventBus.getDefault().unregister(this)
  }
}
