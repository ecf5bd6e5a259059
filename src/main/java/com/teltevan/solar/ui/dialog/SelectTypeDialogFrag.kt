/*
 * Shows a full-screen list of selection types and routes the chosen one. The adapter reports the
 * chosen type through iSelectItemClickListener, which dismisses the dialog. For the scan type it
 * then hands onRxScanerListener to QrcodeActivity and starts that activity, and for the list type
 * it opens BleSingleDialogFrag. The fragment registers with EventBus when its view is created and
 * unregisters in initDestroy, and an AddGroupEvent closes it.
 */
package com.teltevan.solar.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teltevan.solar.R
import com.teltevan.solar.adapter.SelectDialogFragAdapter
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.callback.ISelectItemClickListener
import com.teltevan.solar.enums.ESelectType
import com.teltevan.solar.event.AddGroupEvent
import com.teltevan.solar.ui.activity.QrcodeActivity
import com.google.zxing.Result
import com.tamsiree.rxfeature.scaner.OnRxScanerListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectTypeDialogFrag : BaseDialogFrag() {

    private val selectDialogFragAdapter = SelectDialogFragAdapter()

    private val onRxScanerListener: OnRxScanerListener = object : OnRxScanerListener {
        override fun onSuccess(type: String, result: Result) {

        }

        override fun onFail(type: String, message: String) {

        }
    }

    private val iSelectItemClickListener: ISelectItemClickListener = object : ISelectItemClickListener {
        // The dialog is dismissed first. selectType is then matched against each ESelectType's
        // data, and a value matching none only dismisses.
        override fun onClick(selectType: Int) {
            dismiss()
            when (selectType) {
                ESelectType.SCAN.data -> {
                    // The listener is set on QrcodeActivity statically before the activity starts,
                    // since the Intent carries no callback.
                    QrcodeActivity.setScanerListener(onRxScanerListener)
                    startActivity(Intent(activity, QrcodeActivity::class.java))
                }
                ESelectType.DISTANCE.data -> {

                }
                ESelectType.LIST.data -> {
                    // activity!! requires the fragment to still be attached at this point.
                    BleSingleDialogFrag.show(activity!!)
                }
            }
        }
    }

    override fun onSubCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NO_TITLE, R.style.fragment_dialog_fullscreen)
    }

    override fun onSubCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This registration is paired with the unregister in initDestroy.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_dialog_select_type, container, false)
    }

    override fun onSubViewCreated(view: View, savedInstanceState: Bundle?) {
        // Unlike the privacy dialog, back presses and outside taps close this one.
        dialog!!.setCancelable(true)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onSubActivityCreated(savedInstanceState: Bundle?) {
        // The adapter belongs to the reused instance, so it is cleared before each setup rather
        // than carrying over what it held.
        selectDialogFragAdapter.clearData()
        selectDialogFragAdapter.iSelectItemClickListener = iSelectItemClickListener
        // Each show inflates a new RecyclerView, so the divider is added once per view.
        requireView().findViewById<RecyclerView>(R.id.rvSelectType).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.rvSelectType).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvSelectType).adapter = selectDialogFragAdapter
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddGroupKeyEvent(event: AddGroupEvent) {
        dismiss()
    }


    override fun initDestroy() {
        EventBus.getDefault().unregister(this)
    }

    companion object {

        fun show(fragmentActivity: FragmentActivity) {
            val supportFragmentManager = fragmentActivity.supportFragmentManager
            supportFragmentManager.executePendingTransactions()
            val transaction = supportFragmentManager.beginTransaction()
            // This uses the same re-show sequence as PrivacyDialogFrag.show: flush, remove the
            // shared instance, then show it again.
            transaction.remove(instance).commit()
            instance.show(supportFragmentManager, SelectTypeDialogFrag::class.java.simpleName)
        }

        val instance: SelectTypeDialogFrag by lazy {
            SelectTypeDialogFrag()
        }
    }
}
