/*
 * Shows a centred dialog for renaming a BLE device. show removes any fragment tagged with this
 * class name and then stores the address, BLE name and current alias in the arguments of one
 * shared instance. onSubCreate reads those arguments back into fields, and onSubActivityCreated
 * pre-fills the alias field and attaches one click listener to the confirm, close and reset views.
 * On confirm, the trimmed text is saved through BleUtil under the address, and
 * DeviceModifySuccessEvent is posted so other screens can refresh.
 */
package com.teltevan.solar.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.teltevan.solar.AppContext
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.bean.DeviceModifySuccessEvent
import com.teltevan.solar.ui.activity.QrcodeActivity
import com.teltevan.solar.utils.BleUtil
import com.lordetor.eta.R
import org.greenrobot.eventbus.EventBus

class ModifyDialogFrag : BaseDialogFrag() {
    private var bleAddress: String? = null
    private var bleName: String? = null
    private var deviceAlias: String? = null

    companion object {
        private val BLE_ADDRESS = "ble_address"
        private val BLE_NAME = "ble_name"
        private val DEVICE_ALIAS = "device_alias"
        /**
         * Private and reused, so each show call overwrites the arguments left by the previous one.
         */
        private val instance: ModifyDialogFrag by lazy { ModifyDialogFrag() }

        fun show(fragmentActivity: FragmentActivity, bleAddress: String, bleName: String, deviceAlias: String) {
            val fm = fragmentActivity.supportFragmentManager
            val ft = fm.beginTransaction()
            val prev = fm.findFragmentByTag(ModifyDialogFrag::class.java.simpleName)
            if (prev != null) {
                ft.remove(prev)
                ft.commit()
            }
            // Arguments must be set before show, because onSubCreate reads them when the fragment
            // is created.
            instance.arguments = bundleOf(
                Pair(BLE_ADDRESS, bleAddress),
                Pair(BLE_NAME, bleName),
                Pair(DEVICE_ALIAS, deviceAlias)
            )
            instance.show(fm, ModifyDialogFrag::class.java.simpleName)
        }
    }

    override fun onSubCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NO_TITLE, com.teltevan.solar.R.style.fragment_dialog)
        // With no arguments, all three fields stay null: the field is not pre-filled and reset
        // does nothing.
        if (arguments != null) {
            bleAddress = arguments!!.getString(BLE_ADDRESS)
            bleName = arguments!!.getString(BLE_NAME)
            deviceAlias = arguments!!.getString(DEVICE_ALIAS)
        }
    }

    override fun onSubCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(com.teltevan.solar.R.layout.frag_dialog_modify, container, false)
    }

    override fun onSubViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog!!.setCancelable(true)
        // The back key still closes the dialog, but a touch outside it does not, so a half-typed
        // alias is not lost by accident.
        dialog!!.setCanceledOnTouchOutside(false)
        val window = dialog!!.window
        val params = window!!.attributes
        if (context != null) {
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            dialog!!.window!!.setLayout(params.width, params.height)
        }
    }

    override fun onSubActivityCreated(savedInstanceState: Bundle?) {
        if (deviceAlias != null)
            requireView().findViewById<EditText>(com.teltevan.solar.R.id.etDeviceAlias).setText(deviceAlias)
        requireView().findViewById<TextView>(com.teltevan.solar.R.id.tvConfirm).setOnClickListener(onClickListener)
        requireView().findViewById<ImageView>(com.teltevan.solar.R.id.ivClose).setOnClickListener(onClickListener)
        requireView().findViewById<TextView>(com.teltevan.solar.R.id.tvReset).setOnClickListener(onClickListener)
    }

    private fun scanQrcode() {
        startActivity(Intent(activity, QrcodeActivity::class.java))
    }

    private val onClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // One listener serves all three views and branches on the clicked view's id.
            when (v?.id) {
                R.id.ivClose -> {
                    dismiss()
                }
                R.id.tvConfirm -> {
                    val etDeviceAlias = requireView().findViewById<EditText>(com.teltevan.solar.R.id.etDeviceAlias).text
                    // Surrounding spaces are dropped, so "  Roof  " is saved as "Roof", while "
                    // " becomes empty and only shows the toast.
                    val alias = etDeviceAlias.toString().trim()
                    if (alias.isNotEmpty()) {
                        // Depends on bleAddress having come from the arguments. If saveDeviceAlias
                        // returns false, no event is posted and the dialog stays open.
                        if (BleUtil.instance().saveDeviceAlias(bleAddress!!, alias)) {
                            EventBus.getDefault().post(DeviceModifySuccessEvent(bleAddress!!, alias))
                            dismiss()
                        }
                    } else {
                        showToast(AppContext.getInstance().getString(com.teltevan.solar.R.string.m_content_can_not_be_empty))
                    }
                }
                R.id.tvReset -> {
                    // Only resets the text field to the BLE name; nothing is saved until confirm
                    // is pressed.
                    if (bleName != null)
                        requireView().findViewById<EditText>(com.teltevan.solar.R.id.etDeviceAlias).setText(bleName)
                }
            }
        }
    }

    /**
     * Nothing to release: this dialog posts to EventBus but never registers with it.
     */
    override fun initDestroy() {
    }
}
