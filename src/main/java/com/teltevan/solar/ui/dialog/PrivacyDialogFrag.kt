/*
 * Shows a privacy consent dialog that can be closed only by its close icon, or by its confirm
 * button once the checkbox is ticked. onSubViewCreated makes it non-cancelable with a wrap-content
 * window. onStart then widens the window to 80% of the screen. The checkbox listener relabels the
 * confirm button, and onClick reads the checkbox again before storing acceptance.
 */
package com.teltevan.solar.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.utils.ScreenUtil
import com.teltevan.solar.utils.SpUtil

class PrivacyDialogFrag : BaseDialogFrag(), View.OnClickListener {

    override fun onStart() {
        super.onStart()
        // super.onStart shows the dialog before this runs. The width is 80% of the screen, so a
        // 1080 px screen gives 864 px after toInt(). Nothing is set if the fragment has no
        // context.
        dialog?.window?.run {
            this@PrivacyDialogFrag.context?.let {
                val width = ScreenUtil.getScreenWidth(it) * 0.8f
                setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun onSubCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NO_TITLE, R.style.fragment_dialog2)
    }

    override fun onSubCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_dialog_privacy, container, false)
    }

    override fun onSubViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both the dialog and the fragment are made non-cancelable, so back presses and outside
        // taps do nothing and only onClick dismisses it.
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        isCancelable = false
        dialog!!.window!!.run {
            attributes.run {
                this@PrivacyDialogFrag.context?.run {
                    // width and height resolve to the window attributes, since Context has
                    // neither. Both become WRAP_CONTENT, but onStart later replaces the width.
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    gravity = Gravity.CENTER
                    dialog!!.window!!.setLayout(width, height)
                }
            }
        }
    }

    override fun onSubActivityCreated(savedInstanceState: Bundle?) {
        // The listener changes only the confirm button's label and colour and never disables it,
        // so onClick checks the box itself.
        requireView().findViewById<CheckBox>(R.id.cbCheck).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    requireView().findViewById<TextView>(R.id.tvConfirm).text = getText(R.string.f_agree)
                    requireView().findViewById<TextView>(R.id.tvConfirm).setTextColor(ContextCompat.getColor(context!!,R.color.color_white))
                } else {
                    requireView().findViewById<TextView>(R.id.tvConfirm).text = getText(R.string.f_disagree)
                    requireView().findViewById<TextView>(R.id.tvConfirm).setTextColor(ContextCompat.getColor(context!!,R.color.color_black_light3))
                }
            }
        })
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v?.apply {
            when (this) {
                // when compares the clicked view with each looked-up view, so any other view does
                // nothing.
                requireView().findViewById<TextView>(R.id.tvConfirm) -> {
                    val check = requireView().findViewById<CheckBox>(R.id.cbCheck)
                    if (check.isChecked) {
                        // Acceptance is stored as false under is_privacy_show. With the box
                        // unticked, a toast is shown and the dialog stays open.
                        SpUtil.put("is_privacy_show", false)
                        dismiss()
                    } else {
                        showToast("请先打勾同意后再执行此操作")
                    }
                }
                requireView().findViewById<ImageView>(R.id.ivClose) -> {
                    dismiss()
                }
            }
        }
    }

    companion object {

        fun show(fragmentActivity: FragmentActivity) {
            val supportFragmentManager = fragmentActivity.supportFragmentManager
            // Flushing pending transactions and then removing the shared instance keeps show()
            // from adding a fragment that is already added, which FragmentManager rejects. The
            // remove is committed before show's own transaction.
            supportFragmentManager.executePendingTransactions()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(instance).commit()
            instance.show(supportFragmentManager, PrivacyDialogFrag::class.java.simpleName)
        }

        /**
         * One instance is built on first use and reused for every show.
         */
        val instance: PrivacyDialogFrag by lazy {
            PrivacyDialogFrag()
        }
    }

}
