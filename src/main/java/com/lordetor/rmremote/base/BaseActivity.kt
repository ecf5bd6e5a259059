/*
 * Base class for the app's portrait-only screens: onCreate runs a fixed sequence of subclass hooks
 * (onSubCreate, onSubLayout, onSubListener, onSubData), and the lifecycle overrides forward to
 * onSubResume, onSubPause and onSubDestroy. It also offers shared UI helpers: toasts, alert and
 * custom dialogs, and one loading dialog kept in loadingDialog. It also has a Bluetooth connection
 * check that prompts to reconnect, and navigation that passes a single value under the extra key
 * extra_data.
 */
package com.lordetor.rmremote.base

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import com.teltevan.solar.AppContext
import com.teltevan.solar.R
import com.teltevan.solar.ui.dialog.RoundCornerDialog
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.SpUtil
import com.teltevan.solar.widge.loading.loadingview.LoadingDialog
import com.lx.permission.LogUtil
import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity : AppCompatActivity(), AnkoLogger {

    /**
     * Set to this at the start of onCreate, so helpers that use it must not run before then;
     * reading it earlier throws because it is lateinit.
     */
    lateinit var context : BaseActivity
        protected set
    protected var loadingDialog: LoadingDialog? = null

    /**
     * A subclass sets this by the end of onSubData to have onCreate finish the activity once setup
     * has run.
     */
    protected var isInterruptProcess = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        onSubCreate(savedInstanceState)
        var layoutId = onSubLayout()
        // A subclass that returns zero or a negative id gets no content view and is finished at
        // once, skipping the listener and data hooks.
        if (layoutId <= 0) {
            finish()
            return
        }
        setContentView(layoutId)

        onSubListener()
        onSubData()
        // Checked only after onSubData, so the views and listeners are already set up when the
        // activity closes.
        if (isInterruptProcess) {
            finish()
            return
        }
    }

    fun showToast(msgId : Int) {
        // The string is resolved on the calling thread, and only the toast itself is posted to the
        // UI thread, so this may be called from background callbacks.
        var msg = getString(msgId)
        runOnUiThread {
            var toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
            toast.show()
        }

    }

    fun showToast(msg : String) {
        runOnUiThread {
            var toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
            toast.show()
        }

    }

    abstract fun onSubLayout() : Int

    open protected fun onSubData() {

    }

    override fun onDestroy() {
        onSubDestroy()
        super.onDestroy()
    }

    open protected fun onSubDestroy() {

    }

    open protected fun onSubListener() {

    }

    override fun onResume() {
        super.onResume()
        onSubResume()
    }

    open fun onSubResume(){

    }

    override fun onPause() {
        onSubPause()
        super.onPause()

    }

    open fun onSubPause(){

    }

    open fun onSubCreate(savedInstanceState: Bundle?){

    }

    fun showMesssage(msg:String?){
        ThreadUtils.ui{
            val builder = AlertDialog.Builder(context).setMessage(msg)
            builder.setPositiveButton(AppContext.getInstance().getString(R.string.f_confirm)) { dialog, which ->
                dialog.dismiss()
            }
            builder.show()
        }
    }

    open fun showCustomDialog(context: BaseActivity,msgId: Int,onConfirmLisener: View.OnClickListener?,onCancelLisenter: View.OnClickListener?){
        val view = View.inflate(context, R.layout.dialog_custom, null)
        val dialog = RoundCornerDialog(context, 0, 0, view, R.style.RoundCornerDialog)
        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        val tvConfirm = view.findViewById<TextView>(com.lordetor.eta.R.id.tvConfirm)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        tvMessage.text = context.getString(msgId)
        dialog.setCanceledOnTouchOutside(false)
        // swallow the first back press so the dialog can only be closed by its buttons
        dialog.setOnKeyListener { dialog, keyCode, event -> keyCode==KeyEvent.KEYCODE_BACK&&event.repeatCount==0 }
        // Each button runs its listener first, if one was given, then always dismisses the dialog;
        // a null listener just closes it.
        tvConfirm.setOnClickListener {
            onConfirmLisener?.onClick(it)
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            onCancelLisenter?.onClick(it)
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showConnectMessage(msg:String){
        ThreadUtils.ui{
            val builder = AlertDialog.Builder(context).setMessage(msg)
            builder.setPositiveButton(context.getString(R.string.f_connect)) { dialog, which ->
                BleUtil.instance().devReconnect()
                dialog?.dismiss()
            }
            builder.setNegativeButton(context.getString(R.string.f_cancel)){ dialog, which ->
                dialog?.dismiss()
            }
            builder.show()
        }

    }

    /**
     * Returns true only when BleUtil reports a connected device; otherwise it shows the reconnect
     * prompt and returns false, so callers can stop the action.
     */
    fun isConnected():Boolean{
        var result:Boolean = false
        if(BleUtil.instance().isDevConncted()){
            result = true
        }else{
            var connectMsg = getString(R.string.m_device_reconnect)
            showConnectMessage(connectMsg)
            result = false
        }
        return result
    }

    fun showLoading(msg:String?) {
        LogUtil.e("${context.javaClass.name} showLoading")
        if(null != loadingDialog && loadingDialog!!.isShowing) {
            return
        }

        ThreadUtils.ui {
            // The dialog and its text are set only when no instance exists; since hideLoading
            // keeps the instance unless it was showing, a reused dialog keeps its earlier text.
            if (null == loadingDialog) {
                loadingDialog = LoadingDialog(context)
                loadingDialog?.setLoadingText(msg)?.setInterceptBack(true)?.setLoadSpeed(LoadingDialog.Speed.SPEED_TWO)?.setLoadStyle(LoadingDialog.STYLE_RING)
            }
            loadingDialog?.show()
        }
    }

    fun hideLoading() {
        ThreadUtils.ui {
            if (null != loadingDialog) {
                // The instance is dropped only when it was showing, so the next showLoading builds
                // a fresh one with the new text.
                if (loadingDialog!!.isShowing) {
                    loadingDialog!!.close()
                    loadingDialog = null
                }
            }
        }
    }

    fun redirectNoParamAndFinish(clazz:Class<*>) {
        redirectNoParam(clazz)
        context.finish()
    }

    fun redirectWithExtraAndFinish(param:Int, clazz:Class<*>) {
        redirectWithExtra(param, clazz)
        context.finish()
    }

    fun redirectNoParam(clazz:Class<*>) {
        startActivity(Intent(context, clazz))
    }

    /**
     * param 只能有 Int String Boolean Long
     */
    fun redirectWithExtra(param: Any, clazz: Class<*>) {
        val intent = Intent(context, clazz)
        // All four types share the key extra_data; any other type reaches startActivity with no
        // extra at all.
        when(param) {
            is Int -> {
                intent.putExtra("extra_data", param)
            }
            is String -> {
                intent.putExtra("extra_data", param)
            }
            is Boolean -> {
                intent.putExtra("extra_data", param)
            }
            is Long -> {
                intent.putExtra("extra_data", param)
            }
        }
        startActivity(intent)
    }

    fun confirmToExit() {
        // Confirm finishes this activity; cancel has no listener, so it only closes the dialog.
        showCustomDialog(this,R.string.m_are_your_sure_to_exit,View.OnClickListener {
            finish()
        }, null)
    }

    fun isPrivacyShow() : Boolean {
        // true is passed as the fallback value, so a missing key reads as true.
        return SpUtil.get("is_privacy_show", true)
    }
}
