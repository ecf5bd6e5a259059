/*
 * Shows a solar lighting controller's live readings, alarms and two pages of stored parameters,
 * all received over BLE as hex strings. Once onSubListener registers rxCallback with Callbacks,
 * each incoming frame is moved onto the UI thread and sent to setLive, setParams1 or setParams2.
 * Each of these walks the string by character offset and lets a `when` on the current offset
 * choose the field and how many characters it consumes. The day/night status found by setLive
 * drives a main-looper Handler that cycles charge images once a second, and alarm bits freeze that
 * animation. The refresh button and brightness slider start new transfers through slUtil, and
 * onSubDestroy must undo the registration and stop the animation.
 */
package com.teltevan.solar.ui.frag

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.callback.Callbacks
import com.teltevan.solar.callback.RxCallback
import com.teltevan.solar.enums.EDigitPlace
import com.teltevan.solar.enums.EProCode
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.DeviceUtil
import com.teltevan.solar.utils.SlUtil
import com.lx.permission.LogUtil
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * Fragment for the live page; it implements View.OnClickListener, and the only view that gets
 * `this` as click listener is btnRefresh.
 */
class SlLiveFrag : BaseFrag(), View.OnClickListener {

    //数据
    val bleUtil = BleUtil.instance()
    val slUtil = SlUtil.instance()

    //变量
    private var mCurLevelMin: String? = null
    private var mCurLevelMax: String? = null

    //充电功能
    private var mChargeStatus = -1
    /**
     * Delay in milliseconds between animation frames, passed to sendMessageDelayed after
     * conversion to Long.
     */
    private val mChargeInverval =1000
    /**
     * Runs on the main looper so that chargeImg can touch views; each Message carries the day
     * status in what and the frame index in arg1, and each handled message posts the next one.
     */
    private val mChargeHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            LogUtil.e("我是图片handler")
            val dayStatus=msg.what
            val index=msg.arg1
            // The status is stored before drawing because chargeImg may call removeChargeHandler,
            // which sets it back to -1 for the switch status.
            mChargeStatus=dayStatus
            chargeImg(mChargeStatus,index)
            // The switch status stops the loop in chargeImg, so no next frame is posted.
            if (dayStatus == Constant.CHARGE_SWITCH) return
            //图片索引在0-3之间循环
            var idx=index+1
            if(idx>3){
                idx=0
            }

            // Pending messages are cleared before the next frame is posted, so at most one frame
            // is queued even if handleDayStatus posted another meanwhile; status values other than
            // day, night and switch keep looping with both images hidden.
            val message = obtainMessage()
            message.what = msg.what
            message.arg1 = idx
            removeCallbacksAndMessages(null)
            sendMessageDelayed(message, mChargeInverval.toLong())
        }
    }

    //回调
    private var rxCallback: RxCallback? = object : RxCallback() {
        override fun onLive(device: BleDevice?, data: String) {
            ThreadUtils.ui { setLive(data) }
        }

        // This screen does nothing with factory-test, self-inspection, history or password frames,
        // so those overrides are left empty.
        override fun onFactoryTest(device: BleDevice?, data: String) {

        }

        override fun onSelfInspect(device: BleDevice?, data: String) {

        }

        override fun onParams1(device: BleDevice?, data: String) {
            ThreadUtils.ui { setParams1(data) }
        }

        override fun onParams2(device: BleDevice?, data: String) {
            ThreadUtils.ui { setParams2(data) }
        }

        override fun onHistory(device: BleDevice?, data: String) {

        }

        override fun onPassword(device: BleDevice?, data: String) {

        }

        // Reports transfer progress; requireView throws if the fragment's view is gone, so this
        // relies on onSubDestroy having unregistered the callback first.
        override fun onPageIndexChanged(pageIndex: Int) {
            ThreadUtils.ui {
                if (requireView().findViewById<ProgressBar>(R.id.pbProgress)!= null) {
                    requireView().findViewById<ProgressBar>(R.id.pbProgress).progress = pageIndex

                    // The division is done in Float so that early pages don't truncate to zero; as
                    // an example, if RX_PAGE_CNT were 8, page 2 would give 0.25 × 100 = 25%.
                    val percent = (pageIndex / Constant.RX_PAGE_CNT.toFloat() * 100).toInt()
                    requireView().findViewById<TextView>(R.id.tvTotalLoad).text = "$percent%"
                }
            }
        }
    }

    /**
     * Needs the fragment's view to exist, because it looks up the button and slider through
     * requireView; it also reloads cached pages when the last connection is offline.
     */
    override fun onSubListener() {
        // Registration is what lets the live, params and progress frames reach this fragment;
        // onSubDestroy clears it again.
        Callbacks.instance().rxLiveCallback = rxCallback

        requireView().findViewById<Button>(R.id.btnRefresh)
            .setOnClickListener(this)
        requireView().findViewById<SeekBar>(R.id.sbLight)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // fromUser is ignored, so programmatic progress changes also send a brightness
                // command, one per progress step reported by the SeekBar.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    requireView().findViewById<TextView>(R.id.tvLight).text = progress.toString()
                    slUtil.changeBrightness(progress)
                }

                // While the user drags, the pending receive type is cleared, outgoing transmission
                // is cancelled and the receive buffer is emptied, so a half-received reply is not
                // mixed with the brightness traffic.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    bleUtil.lastConnect.eRxType = ERxType.NONE

                    slUtil.txCancel()
                    slUtil.mRxBuffer.setLength(0)
                }

                // After the thumb is released, a background task waits 500 ms and then requests
                // one live frame, so the page shows readings taken after the new brightness; the
                // sleep runs in ThreadUtils.submit, keeping the UI thread free.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    ThreadUtils.submit(Callable {
                        TimeUnit.MILLISECONDS.sleep(500)
                        slUtil.txNormalSend(ERxType.SINGLE_LIVE,
                            Constant.TX_LIVE, 0)
                    })
                }
            })

        // With no live link, the three pages stored in DeviceUtil are fed through the same parsers
        // a BLE frame would use.
        if (bleUtil.lastConnect.isOffline) {
            setParams1(DeviceUtil.page004)
            setParams2(DeviceUtil.page005)
            setLive(DeviceUtil.page128)
        }
    }

    /**
     * Undoes onSubListener: later frames no longer reach requireView, and no queued animation
     * message can run after the view is gone.
     */
    override fun onSubDestroy() {
        Callbacks.instance().rxLiveCallback = null
        removeChargeHandler()
    }

    /**
     * Starts a fresh transfer through slUtil.prepareSlTx and sets the progress bar and percentage
     * text back to empty, ready for onPageIndexChanged to advance them.
     */
    fun resetReceive() {
        slUtil.prepareSlTx()

        requireView().findViewById<ProgressBar>(R.id.pbProgress).progress = 0
        requireView().findViewById<TextView>(R.id.tvTotalLoad).text = ""
    }

    /**
     * The animation only restarts when the status differs from mChargeStatus, so repeated live
     * frames with the same status don't reset it to frame 1 each time; the first frame is sent at
     * once with index 1.
     */
    fun handleDayStatus(dayStatus:Int){
        LogUtil.e("handleDayStatus:处理充电图片 "+dayStatus)
        if(dayStatus!=mChargeStatus){
            mChargeHandler.removeCallbacksAndMessages(null)
            val msg =mChargeHandler.obtainMessage()
            msg.what=dayStatus
            msg.arg1=1
            mChargeHandler.sendMessage(msg)
            LogUtil.e("开始发送图片了")
        }

    }


    /**
     * Both charge images go INVISIBLE rather than GONE, so they keep their layout space while
     * hidden.
     */
    private fun hideChargeImg(){
        requireView().findViewById<ImageView>(R.id.ivLeftCharge).visibility= INVISIBLE
        requireView().findViewById<ImageView>(R.id.ivRightDischarge).visibility= INVISIBLE
    }
    /**
     * Draws one animation frame: the drawable is resolved by name at run time, so index 2 looks up
     * "img_right2" in the app package. Day status shows it on the left image and night status on
     * the right; the switch status stops the loop, and any other status leaves both images hidden.
     */
    fun  chargeImg(dayStatus:Int,index:Int){
        hideChargeImg()
        val imgName ="img_right"+(index)
        val drawId = resources.getIdentifier(imgName,
            "drawable", requireContext().packageName)
        if(dayStatus==Constant.CHARGE_DAY){
            requireView().findViewById<ImageView>(R.id.ivLeftCharge).visibility= VISIBLE
            requireView().findViewById<ImageView>(R.id.ivLeftCharge).setImageResource(drawId)
        }else if(dayStatus==Constant.CHARGE_NIGHT){
            requireView().findViewById<ImageView>(R.id.ivRightDischarge).visibility= VISIBLE
            requireView().findViewById<ImageView>(R.id.ivRightDischarge).setImageResource(drawId)
        }else if(dayStatus==Constant.CHARGE_SWITCH){
            removeChargeHandler()
        }
    }

    /**
     * Stops the animation loop and marks it idle; the next handleDayStatus call with any status
     * will start it again.
     */
    fun removeChargeHandler(){
        mChargeHandler.removeCallbacksAndMessages(null)
        mChargeStatus=-1
    }


    /**
     * Replaces the animation with a fixed img_right1 frame on the side that matches the status;
     * because mChargeStatus becomes -1, the next day-status field that reaches handleDayStatus
     * restarts the loop.
     */
    private fun setBatImgStatus(dayStatus: Int) {
        removeChargeHandler()
        if (dayStatus == Constant.CHARGE_DAY) {
            requireView().findViewById<ImageView>(R.id.ivRightDischarge).visibility= INVISIBLE
            requireView().findViewById<ImageView>(R.id.ivLeftCharge).visibility= VISIBLE
            requireView().findViewById<ImageView>(R.id.ivLeftCharge).setImageResource(R.drawable.img_right1)
        } else if (dayStatus == Constant.CHARGE_NIGHT) {
            requireView().findViewById<ImageView>(R.id.ivLeftCharge).visibility= INVISIBLE
            requireView().findViewById<ImageView>(R.id.ivRightDischarge).visibility= VISIBLE
            requireView().findViewById<ImageView>(R.id.ivRightDischarge).setImageResource(R.drawable.img_right1)
        } else if (dayStatus == Constant.CHARGE_SWITCH) {
            removeChargeHandler()
        }
    }

    /**
     * Stops the animation and sets the given drawable as the background, not the image, of the
     * discharge view, so the drawable sits behind whatever frame that view already shows.
     */
    private fun setBatImg(drawId:Int){
        removeChargeHandler()

        requireView().findViewById<ImageView>(R.id.ivRightDischarge).setBackgroundResource(drawId)
    }

    /**
     * Parses one live frame: it first resets every alarm label and the model name, then reads
     * fields by offset and writes them to views, and finally recomputes PV, battery and load power
     * from the text values it just wrote.
     */
    fun setLive(data: String) {
        //清空
        requireView().findViewById<RelativeLayout>(R.id.rlAlarm).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvShortCirPro).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvOverCurPro).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvOverTempPro).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvLowVolPro).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvOverVolPro).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvOpenCurPro).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvElsePro).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvPvShortCirPro).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvProModel).text = ""

        // The hardware-alarm labels are hidden as well, so each frame rebuilds the whole alarm
        // display and bits that have cleared no longer show.
        requireView().findViewById<TextView>(R.id.tvStaticPowOverRange).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvMosfetVolOverRange).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvVccOverRange).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvPvReverse).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvPvOverVol).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvChargeMosfetInvalid).visibility = GONE
        requireView().findViewById<TextView>(R.id.tvDischargeMosfetInvalid).visibility = GONE

        // Stays -1 unless the day-status field sits at a lower offset than the alarm fields and
        // was read earlier in this same loop.
        var dayStatus = -1
        //解析
        var index = 0
        // index counts hex characters and each byte is two; step defaults to 2 and a branch raises
        // it to 4 for two-byte fields. Because `when` matches exact offsets, every Constant offset
        // must fall on a position the steps actually reach, and a frame that ends partway through
        // a field makes substring throw.
        while (index < data.length) {
            var step = 2
            when (index) {
                Constant.LIVE_DAY_STATUS -> {//设备状态 日间或夜间
                    val status = data.substring(index, index + step)
                    // Takes the first decoded byte as a signed Kotlin Byte, so byte values above
                    // 0x7F turn into negative ints before they are compared with the CHARGE_
                    // constants.
                    dayStatus = ByteUtils.hexStr2Bytes(status)[0].toInt()

                    LogUtil.e("$dayStatus=日数据==${data.substring(index, index + step)}")
                    // Parsing the status here restarts or keeps the animation; a later alarm
                    // branch in the same frame may freeze it again through setBatImgStatus or
                    // setBatImg.
                    handleDayStatus(dayStatus)
                }
                // The battery-name byte is consumed with the default 2-character step and not
                // shown here; setParams1 shows the name instead.
                Constant.LIVE_BAT_NAME -> {//电池名称

                }
                // Two-byte reading; if slUtil.isValidData rejects it, tvBatVol keeps its text from
                // the previous frame rather than being cleared.
                Constant.LIVE_BAT_VOL -> {//电池电压
                    step = 4

                    val status = data.substring(index, index + step)
                    if (slUtil.isValidData(status))
                        requireView().findViewById<TextView>(R.id.tvBatVol).text =
                            slUtil.hexToDigit(status, EDigitPlace.TWO)
                }
                Constant.LIVE_LOAD_CUR -> {//负载电流
                    step = 4

                    val status = data.substring(index, index + step)
                    if (slUtil.isValidData(status))
                        requireView().findViewById<TextView>(R.id.tvLoadCur).text =
                            slUtil.hexToDigit(status, EDigitPlace.ONE)
                }
                Constant.LIVE_LOAD_VOL -> {//负载电压
                    step = 4

                    val status = data.substring(index, index + step)
                    if (slUtil.isValidData(status))
                        requireView().findViewById<TextView>(R.id.tvLoadVol).text =
                            slUtil.hexToDigit(status, EDigitPlace.TWO)
                }
                // Converted with hexToSignedFloat, unlike the other voltages, which go through
                // hexToDigit.
                Constant.LIVE_PV_VOL -> {//光伏电压
                    step = 4

                    val status = data.substring(index, index + step)
                    if (slUtil.isValidData(status))
                        requireView().findViewById<TextView>(R.id.tvPvVol).text =
                            slUtil.hexToSignedFloat(status, 2)
                }
                // The PV power written here uses tvPvVol as it stands at this moment, which is the
                // previous frame's value if the voltage field comes later; the recalculation after
                // the loop settles it either way.
                Constant.LIVE_PV_CUR -> {//光伏电流
                    step = 4

                    val status = data.substring(index, index + step)
                    if (slUtil.isValidData(status)) {
                        requireView().findViewById<TextView>(R.id.tvPvCur).text =
                            slUtil.hexToDigit(status, EDigitPlace.ONE)
                        //同步计算
                        requireView().findViewById<TextView>(R.id.tvPvPow).text =
                            slUtil.combineData(
                                requireView().findViewById<TextView>(R.id.tvPvCur).text.toString(),
                                requireView().findViewById<TextView>(R.id.tvPvVol).text.toString(),
                                EDigitPlace.TWO.key
                            )
                    }
                }
                // One byte that is not checked with isValidData; hexToBinary gives an 8-character
                // string, and idx is a position in that string, so a '1' at position 0 shows the
                // short-circuit label.
                Constant.LIVE_RUN_ALARM -> {//运行告警异常
                    val status = data.substring(index, index + step)
                    val list = slUtil.hexToBinary(status, 8)
                    for (idx in list.indices) {
                        if (list[idx] == '1') {
                            when (idx) {
                                0 -> {//短路保护
                                    requireView().findViewById<RelativeLayout>(R.id.rlAlarm).visibility =
                                        VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvShortCirPro).visibility =
                                        VISIBLE
                                    // For short circuit, over-current and low-voltage bits, the
                                    // animation freezes only when the status is night; the
                                    // over-voltage bit freezes it only for day, and the
                                    // over-temperature bit always calls setBatImgStatus, which for
                                    // any other status just stops the loop.
                                    if(dayStatus==Constant.CHARGE_NIGHT)
                                        setBatImgStatus(dayStatus)
                                }
                                1 -> {//过流保护
                                    requireView().findViewById<RelativeLayout>(R.id.rlAlarm).visibility =
                                        VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvOverCurPro).visibility =
                                        VISIBLE
                                    if(dayStatus==Constant.CHARGE_NIGHT)
                                        setBatImgStatus(dayStatus)
                                }
                                2 -> {//过温保护
                                    requireView().findViewById<RelativeLayout>(R.id.rlAlarm).visibility =
                                        VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvOverTempPro).visibility =
                                        VISIBLE
                                    setBatImgStatus(dayStatus)
                                }
                                3 -> {//低电压保护
                                    requireView().findViewById<RelativeLayout>(R.id.rlAlarm).visibility =
                                        VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvLowVolPro).visibility =
                                        VISIBLE
                                    if(dayStatus==Constant.CHARGE_NIGHT)
                                        setBatImgStatus(dayStatus)
                                }
                                4 -> {//过电压保护
                                    requireView().findViewById<RelativeLayout>(R.id.rlAlarm).visibility =
                                        VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvOverVolPro).visibility =
                                        VISIBLE

                                    if(dayStatus==Constant.CHARGE_DAY)
                                        setBatImgStatus(dayStatus)
                                }
                                5 -> {//开路保护
                                    requireView().findViewById<RelativeLayout>(R.id.rlAlarm).visibility =
                                        VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvOpenCurPro).visibility =
                                        VISIBLE

                                    // Open-circuit, other and PV short-circuit bits freeze the
                                    // animation whatever the status, through setBatImg's
                                    // background drawable.
                                    setBatImg(R.drawable.img_right1)
                                }
                                6 -> {//其他
                                    requireView().findViewById<RelativeLayout>(R.id.rlAlarm).visibility =
                                        VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvElsePro).visibility =
                                        VISIBLE

                                    setBatImg(R.drawable.img_right1)

                                }
                                7 -> {//光伏短路
                                    requireView().findViewById<RelativeLayout>(R.id.rlAlarm).visibility =
                                        VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvPvShortCirPro).visibility =
                                        VISIBLE

                                    setBatImg(R.drawable.img_right1)
                                }
                            }
                        }
                    }
                }
                // Daily charge and discharge totals keep their old text when invalid, just as the
                // voltage fields do.
                Constant.LIVE_DAY_CHARGE -> {//日总充电电量
                    step = 4

                    val status = data.substring(index, index + step)
                    if (slUtil.isValidData(status))
                        requireView().findViewById<TextView>(R.id.tvDayCharge).text =
                            slUtil.hexToDigit(status, EDigitPlace.ONE)
                }
                Constant.LIVE_DAY_DISCHARGE -> {//日总放电电量
                    step = 4

                    val status = data.substring(index, index + step)
                    if (slUtil.isValidData(status))
                        requireView().findViewById<TextView>(R.id.tvDayDischarge).text =
                            slUtil.hexToDigit(status, EDigitPlace.ONE)
                }
                // Unlike the voltages, an invalid temperature clears the text; as an example, if
                // hexToInt returns 125, the label shows 25.
                Constant.LIVE_OUTER_TEMP -> {//外部温度，实际温度需减 100℃
                    val status= data.substring(index, index + step)
                    if (slUtil.isValidData(status)){
                        val temperature = ByteUtils.hexToInt(status) - 100
                        requireView().findViewById<TextView>(R.id.tvOuterTemp).text = temperature.toString()
                    }else{
                        requireView().findViewById<TextView>(R.id.tvOuterTemp).text = ""
                    }
                }
                Constant.LIVE_INNER_TEMP -> {//内部(控制器)温度，实际温度需减 100℃
                    val status= data.substring(index, index + step)
                    if (slUtil.isValidData(status)){
                        val temperature = ByteUtils.hexToInt(status) - 100
                        requireView().findViewById<TextView>(R.id.tvInnerTemp).text = temperature.toString()
                    }else{
                        requireView().findViewById<TextView>(R.id.tvInnerTemp).text = ""
                    }
                }
                // Each battery-group voltage label appears with the volt suffix only when its
                // field is valid and is hidden and emptied otherwise, so the number of groups
                // shown follows the frame.
                Constant.LIVE_FIR_BAT_VOL -> {//第一组电池电压 v
                    step = 4

                    val status = data.substring(index, index + step)
                    if (slUtil.isValidData(status)){
                        requireView().findViewById<TextView>(R.id.tvFirBatVol).visibility = VISIBLE
                        requireView().findViewById<TextView>(R.id.tvFirBatVol).text =
                            slUtil.hexToDigit(status, EDigitPlace.TWO)+getString(R.string.f_v)
                    }
                    else{
                        requireView().findViewById<TextView>(R.id.tvFirBatVol).visibility = GONE
                        requireView().findViewById<TextView>(R.id.tvFirBatVol).text = ""
                    }
                }
                Constant.LIVE_SEC_BAT_VOL -> {//第二组电池电压 v
                    step = 4

                    val status = data.substring(index, index + step)
                    if (slUtil.isValidData(status)){
                        requireView().findViewById<TextView>(R.id.tvSecBatVol).visibility = VISIBLE
                        requireView().findViewById<TextView>(R.id.tvSecBatVol).text =
                            slUtil.hexToDigit(status, EDigitPlace.TWO)+getString(R.string.f_v)
                    }
                    else{
                        requireView().findViewById<TextView>(R.id.tvSecBatVol).visibility = GONE
                        requireView().findViewById<TextView>(R.id.tvSecBatVol).text = ""
                    }
                }
                Constant.LIVE_THI_BAT_VOL -> {//第三组电池电压 v
                    step = 4

                    val status = data.substring(index, index + step)
                    if (slUtil.isValidData(status)){
                        requireView().findViewById<TextView>(R.id.tvThiBatVol).visibility = VISIBLE
                        requireView().findViewById<TextView>(R.id.tvThiBatVol).text =
                            slUtil.hexToDigit(status, EDigitPlace.TWO)+getString(R.string.f_v)
                    }else{
                        requireView().findViewById<TextView>(R.id.tvThiBatVol).visibility= GONE
                        requireView().findViewById<TextView>(R.id.tvThiBatVol).text=""
                    }

                }
                Constant.LIVE_FOU_BAT_VOL -> {//第四组电池电压 v
                    step = 4

                    val status = data.substring(index, index + step)
                    if (slUtil.isValidData(status)){
                        requireView().findViewById<TextView>(R.id.tvFouBatVol).visibility = VISIBLE
                        requireView().findViewById<TextView>(R.id.tvFouBatVol).text =
                            slUtil.hexToDigit(status, EDigitPlace.TWO)+getString(R.string.f_v)
                    }else{
                        requireView().findViewById<TextView>(R.id.tvFouBatVol).visibility= GONE
                        requireView().findViewById<TextView>(R.id.tvFouBatVol).text=""
                    }

                }
                // This field is lowercased before validation and conversion, which the other
                // fields are not.
                Constant.LIVE_PV_OC_VOL -> {//PV开路电压
                    step = 4

                    val status = data.substring(index, index + step).lowercase()
                    if (slUtil.isValidData(status))
                        requireView().findViewById<TextView>(R.id.tvPvOcVol).text =
                            slUtil.hexToSignedFloat(status, 2)
                }
                // The model code selects the label text, a load-power formula and the
                // current-level bounds; a code that matches no branch leaves tvProModel as cleared
                // at the top and the bounds unchanged.
                Constant.LIVE_PRO_MODEL -> {//光充主机型号
                    val status = data.substring(index, index + step)
                    val proCode = ByteUtils.hexToInt(status)

                    if (proCode == EProCode.SL_FLAT_VOLTAGE_3_2_V.key) {//恒压3.2v
                        requireView().findViewById<TextView>(R.id.tvProModel)
                            .text = EProCode.SL_FLAT_VOLTAGE_3_2_V.value
                        // For the flat 3.2 V model, load power is load current times battery
                        // voltage, while every other model uses load voltage; the recalculation
                        // after the loop writes tvLoadPow again once all fields are read.
                        requireView().findViewById<TextView>(R.id.tvLoadPow).text =
                            slUtil.combineData(
                                requireView().findViewById<TextView>(R.id.tvLoadCur).text.toString(),
                                requireView().findViewById<TextView>(R.id.tvBatVol).text.toString(),
                                2
                            )
                        //档位协议
                        mCurLevelMin = "0.3"
                        mCurLevelMax = "10.0"
                    } else if (proCode == EProCode.SL_BOOST_VOLTAGE_3_2_V.key) {//升压3.2v
                        requireView().findViewById<TextView>(R.id.tvProModel)
                            .text = EProCode.SL_BOOST_VOLTAGE_3_2_V.value

                        requireView().findViewById<TextView>(R.id.tvLoadPow).text =
                            slUtil.combineData(
                                requireView().findViewById<TextView>(R.id.tvLoadCur).text.toString(),
                                requireView().findViewById<TextView>(R.id.tvLoadVol).text.toString(),
                                2
                            )

                        //档位协议
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "2.0"
                    } else if (proCode == EProCode.SL_BOOST_VOLTAGE_12_V.key) {//升压12v
                        requireView().findViewById<TextView>(R.id.tvProModel)
                            .text = EProCode.SL_BOOST_VOLTAGE_12_V.value
                        requireView().findViewById<TextView>(R.id.tvLoadPow).text =
                            slUtil.combineData(
                                requireView().findViewById<TextView>(R.id.tvLoadCur).text.toString(),
                                requireView().findViewById<TextView>(R.id.tvLoadVol).text.toString(),
                                2
                            )
                        //档位协议
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "3.0"
                    } else if (proCode == EProCode.SL_MPPT_3_2_V.key) {//mppt 3.2v
                        requireView().findViewById<TextView>(R.id.tvProModel)
                            .text = EProCode.SL_MPPT_3_2_V.value

                        requireView().findViewById<TextView>(R.id.tvLoadPow).text =
                            slUtil.combineData(
                                requireView().findViewById<TextView>(R.id.tvLoadCur).text.toString(),
                                requireView().findViewById<TextView>(R.id.tvLoadVol).text.toString(),
                                2
                            )
                        //档位协议
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "2.0"
                    } else if (proCode == EProCode.SL_MPPT_12_V_10_A.key) {//mppt 12v 10a
                        requireView().findViewById<TextView>(R.id.tvProModel)
                            .text = EProCode.SL_MPPT_12_V_10_A.value

                        requireView().findViewById<TextView>(R.id.tvLoadPow).text =
                            slUtil.combineData(
                                requireView().findViewById<TextView>(R.id.tvLoadCur).text.toString(),
                                requireView().findViewById<TextView>(R.id.tvLoadVol).text.toString(),
                                2
                            )
                        //档位协议
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "3.0"
                    } else if (proCode == EProCode.SL_MPPT_12_V_15_A.key) {//mppt 12v 15a
                        requireView().findViewById<TextView>(R.id.tvProModel)
                            .text = EProCode.SL_MPPT_12_V_15_A.value

                        requireView().findViewById<TextView>(R.id.tvLoadPow).text =
                            slUtil.combineData(
                                requireView().findViewById<TextView>(R.id.tvLoadCur).text.toString(),
                                requireView().findViewById<TextView>(R.id.tvLoadVol).text.toString(),
                                2
                            )
                        //档位协议
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "3.0"
                    } else if (proCode == EProCode.PV_MPPT_1103.key) {//mppt 1103
                        requireView().findViewById<TextView>(R.id.tvProModel)
                            .text = EProCode.PV_MPPT_1103.value

                        requireView().findViewById<TextView>(R.id.tvLoadPow).text =
                            slUtil.combineData(
                                requireView().findViewById<TextView>(R.id.tvLoadCur).text.toString(),
                                requireView().findViewById<TextView>(R.id.tvLoadVol).text.toString(),
                                2
                            )
                        //档位协议
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "3.0"
                    } else if (proCode == EProCode.PV_MPPT_F103.key) {//mppt f103
                        requireView().findViewById<TextView>(R.id.tvProModel)
                            .text = EProCode.PV_MPPT_F103.value

                        requireView().findViewById<TextView>(R.id.tvLoadPow).text =
                            slUtil.combineData(
                                requireView().findViewById<TextView>(R.id.tvLoadCur).text.toString(),
                                requireView().findViewById<TextView>(R.id.tvLoadVol).text.toString(),
                                2
                            )
                        //档位协议
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "3.0"
                    }

                    // Comparing by label text means an unrecognised code, which leaves the label
                    // empty, also gets the open-circuit wording; only the flat 3.2 V model
                    // relabels that alarm as sleep mode.
                    if(!requireView().findViewById<TextView>(R.id.tvProModel)
                            .text.toString().equals(EProCode.SL_FLAT_VOLTAGE_3_2_V.value)){
                        requireView().findViewById<TextView>(R.id.tvOpenCurPro).text=getString(R.string.f_open_cur_pro)
                    }else{
                        requireView().findViewById<TextView>(R.id.tvOpenCurPro).text=getString(R.string.f_sleep_mode)
                    }


                    // Battery power here is PV power minus load power; the post-loop step later
                    // overwrites it with battery current times battery voltage.
                    requireView().findViewById<TextView>(R.id.tvBatPow).text =
                        slUtil.getDifference(
                            requireView().findViewById<TextView>(R.id.tvPvPow).text.toString(),
                            requireView().findViewById<TextView>(R.id.tvLoadPow).text.toString(),
                            2
                        )
                }
                // Same bit layout as the run alarm but checked with isValidData first; this `when`
                // has cases for positions 0 to 6 only, so a '1' at position 7 shows nothing.
                Constant.LIVE_HW_ALARM -> {//硬件告警异常
                    val status = data.substring(index, index + step)
                    if (slUtil.isValidData(status)) {
                        val list = slUtil.hexToBinary(status, 8)
                        for (idx in list.indices) {
                            if (list[idx] == '1') {
                                when (idx) {
                                    0 -> {//静态功率超范围
                                        requireView().findViewById<TextView>(R.id.tvStaticPowOverRange).visibility =
                                            VISIBLE
                                    }
                                    1 -> {//MOSFET电压超范围
                                        requireView().findViewById<TextView>(R.id.tvMosfetVolOverRange).visibility =
                                            VISIBLE
                                    }
                                    2 -> {//VCC超范围
                                        requireView().findViewById<TextView>(R.id.tvVccOverRange).visibility =
                                            VISIBLE
                                    }
                                    3 -> {//PV反接
                                        requireView().findViewById<TextView>(R.id.tvPvReverse).visibility =
                                            VISIBLE
                                    }
                                    4 -> {//PV过压
                                        requireView().findViewById<TextView>(R.id.tvPvOverVol).visibility =
                                            VISIBLE
                                    }
                                    5 -> {//充电MOSFET失效
                                        requireView().findViewById<TextView>(R.id.tvChargeMosfetInvalid).visibility =
                                            VISIBLE
                                    }
                                    6 -> {//放电MOSFET失效
                                        requireView().findViewById<TextView>(R.id.tvDischargeMosfetInvalid).visibility =
                                            VISIBLE
                                    }
                                }
                            }
                        }
                    }
                }
                Constant.LIVE_VER -> {//版本号
                    // Sets the same 2 as the default step; the version is then rendered with
                    // hexToSignedStr to one place.
                    step = 2
                    var status = data.substring(index, index + step)
                    if (slUtil.isValidData(status)) {
                        status = slUtil.hexToSignedStr(status, 1)
                        requireView().findViewById<TextView>(R.id.tvVersion).text = status
                    } else {
                        requireView().findViewById<TextView>(R.id.tvVersion).text = ""
                    }
                }
                // The VCC, MOSFET and quiescent-current fields are two bytes each and are skipped
                // without display; setting step to 4 keeps the later offsets aligned.
                Constant.LIVE_VCC -> {//vcc
                    step = 4
                }
                Constant.LIVE_MOSFET -> {//mosfet
                    step = 4
                }
                Constant.LIVE_QUIESCENT_CUR -> {//静态电流
                    step = 4
                }
                // An invalid battery current is shown as "0", so the battery-power product below
                // comes out as zero instead of using stale text.
                Constant.LIVE_BAT_CUR -> {//电池电流
                    step = 4

                    val status= data.substring(index, index + step)
                    if (slUtil.isValidData(status))
                        requireView().findViewById<TextView>(R.id.tvBatCur).text=slUtil.hexToSignedStr(status, 1)
                    else
                        requireView().findViewById<TextView>(R.id.tvBatCur).text="0"
                }
            }
            index += step
        }

        // Recalculated after the loop so that the result uses the current and voltage from this
        // frame no matter which field came first.
        requireView().findViewById<TextView>(R.id.tvPvPow).text = slUtil.combineData(
            requireView().findViewById<TextView>(R.id.tvPvCur).text.toString(),
            requireView().findViewById<TextView>(R.id.tvPvVol).text.toString(),
            2
        )
        requireView().findViewById<TextView>(R.id.tvBatPow).text =
            slUtil.combineData(
                requireView().findViewById<TextView>(R.id.tvBatCur).text.toString(),
                requireView().findViewById<TextView>(R.id.tvBatVol).text.toString(),
                2
            )
        // When the model label equals the f_sslip_controller string, load power copies battery
        // power; otherwise it is load current times load voltage, replacing the per-model value
        // written in the loop.
        if (requireView().findViewById<TextView>(R.id.tvProModel)
                .text.toString().equals(getString(R.string.f_sslip_controller))) {
            requireView().findViewById<TextView>(R.id.tvLoadPow).text =
                requireView().findViewById<TextView>(R.id.tvBatPow).text.toString()
        } else {
            requireView().findViewById<TextView>(R.id.tvLoadPow).text = slUtil.combineData(
                requireView().findViewById<TextView>(R.id.tvLoadCur).text.toString(),
                requireView().findViewById<TextView>(R.id.tvLoadVol).text.toString(),
                2
            )
        }
    }

    /**
     * Parses the first parameter page inside ThreadUtils.ui, with fixed offsets 0 to 63 in hex
     * characters. Offsets 38 and 39 are never matched and fall through at the default step, so
     * after the light-control voltage at 34 (which steps 4) the next matched offset is 40.
     */
    fun setParams1(data: String) {
        ThreadUtils.ui {
            //清空所有可能变化的控件
            requireView().findViewById<TextView>(R.id.tvBatName).text = ""
            requireView().findViewById<TextView>(R.id.tvTimeDur1).text = ""
            requireView().findViewById<TextView>(R.id.tvTimeDur2).text = ""
            requireView().findViewById<TextView>(R.id.tvTimeDur3).text = ""
            requireView().findViewById<TextView>(R.id.tvTimeDur4).text = ""
            requireView().findViewById<TextView>(R.id.tvTimeDur5).text = ""
            requireView().findViewById<TextView>(R.id.tvBright1).text = ""
            requireView().findViewById<TextView>(R.id.tvBright2).text = ""
            requireView().findViewById<TextView>(R.id.tvBright3).text = ""
            requireView().findViewById<TextView>(R.id.tvBright4).text = ""
            requireView().findViewById<TextView>(R.id.tvBright5).text = ""
            requireView().findViewById<TextView>(R.id.tvCurLevel).text = ""

            requireView().findViewById<TextView>(R.id.tvLiLvd).text = ""
            requireView().findViewById<TextView>(R.id.tvLiLvr).text = ""
            requireView().findViewById<TextView>(R.id.tvLightControlVol).text = ""
            requireView().findViewById<TextView>(R.id.tvSaveMode).text = ""
            requireView().findViewById<TextView>(R.id.tvSaveStartVol).text = ""
            requireView().findViewById<TextView>(R.id.tvSaveEndVol).text = ""
            requireView().findViewById<TextView>(R.id.tvSaveRatio).text = ""
            requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = ""
            requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = ""
            requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol).text = ""
            requireView().findViewById<TextView>(R.id.tvLvd).text = ""
            requireView().findViewById<TextView>(R.id.tvLvr).text = ""
            requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text = ""
            requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text = ""
            requireView().findViewById<TextView>(R.id.tvFloatVol).text = ""

            //解析
            var index = 0
            while (index < data.length) {
                var step = 2
                when (index) {
                    // Offset 0 is read first and choiceBatType sets the lithium and lead panels
                    // from it; offsets 26, 30, 52 and 56 then route their values by checking
                    // whether llLiBat is GONE, so this order has to stay.
                    0 -> {//电池名
                        val status = data.substring(index, index + step)
                        slUtil.choiceBatType(
                            status,
                            requireView().findViewById<LinearLayout>(R.id.llLiBat),
                            requireView().findViewById<LinearLayout>(R.id.llLeadBat)
                        )

                        requireView().findViewById<TextView>(R.id.tvBatName)
                            .text = slUtil.hexToBatName(status)
                    }
                    // Durations 1 to 5 occupy one byte each at 2 to 10, and brightness 1 to 5 at
                    // 12 to 20; an invalid byte leaves its label empty as cleared above.
                    2 -> {//时长1 h
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status))
                            requireView().findViewById<TextView>(R.id.tvTimeDur1)
                                .text = slUtil.hexToTimeDur(status)
                    }
                    4 -> {//时长2 h
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status))
                            requireView().findViewById<TextView>(R.id.tvTimeDur2)
                                .text = slUtil.hexToTimeDur(status)
                    }
                    6 -> {//时长3 h
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status))
                            requireView().findViewById<TextView>(R.id.tvTimeDur3)
                                .text = slUtil.hexToTimeDur(status)
                    }
                    8 -> {//时长4 h
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status))
                            requireView().findViewById<TextView>(R.id.tvTimeDur4)
                                .text = slUtil.hexToTimeDur(status)
                    }
                    10 -> {//时长5 h
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status))
                            requireView().findViewById<TextView>(R.id.tvTimeDur5)
                                .text = slUtil.hexToTimeDur(status)
                    }
                    12 -> {//亮度1
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status))
                            requireView().findViewById<TextView>(R.id.tvBright1)
                                .text = slUtil.hexToStr(status)
                    }
                    14 -> {//亮度2
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status))
                            requireView().findViewById<TextView>(R.id.tvBright2)
                                .text = slUtil.hexToStr(status)
                    }
                    16 -> {//亮度3
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status))
                            requireView().findViewById<TextView>(R.id.tvBright3)
                                .text = slUtil.hexToStr(status)
                    }
                    18 -> {//亮度4
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status))
                            requireView().findViewById<TextView>(R.id.tvBright4)
                                .text = slUtil.hexToStr(status)
                    }
                    20 -> {//亮度5
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status))
                            requireView().findViewById<TextView>(R.id.tvBright5)
                                .text = slUtil.hexToStr(status)
                    }
                    // Two-byte field: after it index jumps from 22 to 26, which is where the
                    // shared lvd field starts.
                    22 -> {//档位电流
                        step = 4
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status))
                            requireView().findViewById<TextView>(R.id.tvCurLevel)
                                .text = slUtil.hexToDigit(status, EDigitPlace.ONE)
                    }
                    // One shared field that goes to the lithium or the lead view, depending on
                    // which panel choiceBatType left visible.
                    26 -> {//复用 lvd
                        step = 4
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            if (!requireView().findViewById<LinearLayout>(R.id.llLiBat)
                                    .visibility.equals(GONE)
                            ) {
                                requireView().findViewById<TextView>(R.id.tvLiLvd)
                                    .text = slUtil.hexToDigit(status, EDigitPlace.TWO)
                            } else {
                                requireView().findViewById<TextView>(R.id.tvLvd)
                                    .text = slUtil.hexToDigit(status, EDigitPlace.TWO)
                            }
                        }
                    }
                    30 -> {//复用 lvr
                        step = 4
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            if (!requireView().findViewById<LinearLayout>(R.id.llLiBat)
                                    .visibility.equals(GONE)
                            ) {
                                requireView().findViewById<TextView>(R.id.tvLiLvr)
                                    .text = slUtil.hexToDigit(status, EDigitPlace.TWO)
                            } else {
                                requireView().findViewById<TextView>(R.id.tvLvr)
                                    .text = slUtil.hexToDigit(status, EDigitPlace.TWO)
                            }
                        }
                    }
                    34 -> {//光控电压
                        step = 4
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            requireView().findViewById<TextView>(R.id.tvLightControlVol)
                                .text = slUtil.hexToDigit(status, EDigitPlace.TWO)
                        }
                    }
                    // Written without a validity check; when the decoded text equals the fourth
                    // entry of slUtil.mSaveModes, the whole save-option block is hidden, and any
                    // other text shows it.
                    40 -> {//节能模式
                        val status = data.substring(index, index + step)
                        requireView().findViewById<TextView>(R.id.tvSaveMode)
                            .text = slUtil.hexToSaveMode(status)

                        //第4种节能模式下隐藏节能选项
                        if (requireView().findViewById<TextView>(R.id.tvSaveMode)
                                .text.toString()
                                .equals(slUtil.mSaveModes[3])
                        ) {
                            requireView().findViewById<LinearLayout>(R.id.llSaveOption)
                                .visibility = GONE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.llSaveOption)
                                .visibility = VISIBLE
                        }
                    }
                    42 -> {//节能保护电压
                        step = 4
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            requireView().findViewById<TextView>(R.id.tvSaveStartVol)
                                .text = slUtil.hexToDigit(status, EDigitPlace.TWO)
                        }
                    }
                    46 -> {//节能恢复电压
                        step = 4
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            requireView().findViewById<TextView>(R.id.tvSaveEndVol)
                                .text = slUtil.hexToDigit(status, EDigitPlace.TWO)
                        }
                    }
                    50 -> {//调光参数
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            requireView().findViewById<TextView>(R.id.tvSaveRatio)
                                .text = slUtil.hexToStr(status)
                        }
                    }
                    // For a lithium battery this pair holds the over-charge protect and recovery
                    // voltages; for lead they fill the equalization and boost charge labels
                    // instead.
                    52 -> {//过充保护
                        step = 4
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            if (!requireView().findViewById<LinearLayout>(R.id.llLiBat)
                                    .visibility.equals(GONE)
                            ) {
                                requireView().findViewById<TextView>(R.id.tvOverProtectVol)
                                    .text = slUtil.hexToDigit(status, EDigitPlace.TWO)
                            } else {
                                requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol)
                                    .text = slUtil.hexToDigit(status, EDigitPlace.TWO)
                            }
                        }
                    }
                    56 -> {//过充恢复
                        step = 4
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            if (!requireView().findViewById<LinearLayout>(R.id.llLiBat)
                                    .visibility.equals(GONE)
                            ) {
                                requireView().findViewById<TextView>(R.id.tvLiOverRecoveryVol)
                                    .text = slUtil.hexToDigit(status, EDigitPlace.TWO)
                            } else {
                                requireView().findViewById<TextView>(R.id.tvBoostChargeVol)
                                    .text = slUtil.hexToDigit(status, EDigitPlace.TWO)
                            }
                        }
                    }
                    // Last field of the page: its 4-character step moves index from 60 to 64, so a
                    // 64-character page ends the loop exactly.
                    60 -> {//浮充电压
                        step = 4
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            requireView().findViewById<TextView>(R.id.tvFloatVol)
                                .text = slUtil.hexToDigit(status, EDigitPlace.TWO)
                        }
                    }
                }
                index += step
            }
        }
    }

    /**
     * Parses the second parameter page inside ThreadUtils.ui; it clears only the delay and no-body
     * brightness labels, since those are the only views it writes.
     */
    fun setParams2(data: String) {
        ThreadUtils.ui {
            //清空
            requireView().findViewById<TextView>(R.id.tvLightControlDelay).text = ""
            requireView().findViewById<TextView>(R.id.tvNobodyBright1).text = ""
            requireView().findViewById<TextView>(R.id.tvNobodyBright2).text = ""
            requireView().findViewById<TextView>(R.id.tvNobodyBright3).text = ""
            requireView().findViewById<TextView>(R.id.tvNobodyBright4).text = ""
            requireView().findViewById<TextView>(R.id.tvNobodyBright5).text = ""

            //解析
            var index = 0
            while (index < data.length) {
                var step = 2
                when (index) {
                    0 -> {//前2个字节不做显示
                        step = 4
                        val status = data.substring(index, index + step)
                        slUtil.isValidData(status)
                    }
                    // One-byte light-control delay, followed by five one-byte no-body brightness
                    // values at 6 to 14; invalid bytes leave their labels empty.
                    4 -> {//光控延迟
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            requireView().findViewById<TextView>(R.id.tvLightControlDelay)
                                .text = slUtil.hexToStr(status)
                        }
                    }
                    6 -> {//无人亮度1
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            requireView().findViewById<TextView>(R.id.tvNobodyBright1)
                                .text = slUtil.hexToStr(status)
                        }
                    }
                    8 -> {//无人亮度2
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            requireView().findViewById<TextView>(R.id.tvNobodyBright2)
                                .text = slUtil.hexToStr(status)
                        }
                    }
                    10 -> {//无人亮度3
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            requireView().findViewById<TextView>(R.id.tvNobodyBright3)
                                .text = slUtil.hexToStr(status)
                        }
                    }
                    12 -> {//无人亮度4
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            requireView().findViewById<TextView>(R.id.tvNobodyBright4)
                                .text = slUtil.hexToStr(status)
                        }
                    }
                    14 -> {//无人亮度5
                        val status = data.substring(index, index + step)
                        if (slUtil.isValidData(status)) {
                            requireView().findViewById<TextView>(R.id.tvNobodyBright5)
                                .text = slUtil.hexToStr(status)
                        }
                    }
                    // Offsets 16 to 41 fall through at the default 2-character step; this branch
                    // then jumps from 42 to 52, and the next branch jumps from 52 to 64.
                    42 -> {//跳过5个字节
                        step = 10
                    }
                    52 -> {//跳过6个字节
                        step = 12
                    }
                }
                index += step
            }
        }
    }

    /**
     * Does nothing when checkBleStatus returns false; otherwise it restarts the receive sequence,
     * which is how the refresh button reloads the page.
     */
    override fun onClick(v: View) {
        if (!BleUtil.instance().checkBleStatus(requireContext())) {
            return
        }

        resetReceive()
    }

    /**
     * Layout inflated for this fragment; every view id looked up with requireView in this class
     * has to exist in it.
     */
    override fun onSubLayout(): Int {
        return R.layout.frag_sl_live
    }
}
