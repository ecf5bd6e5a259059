package com.teltevan.solar.ui.frag

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.qqtheme.framework.picker.OptionPickerView
import cn.qqtheme.framework.picker.WheelPicker.OnWheelListener
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.callback.Callbacks
import com.teltevan.solar.callback.IRxResult
import com.teltevan.solar.callback.RxCallback
import com.teltevan.solar.enums.ELoadMode
import com.teltevan.solar.enums.ELowTemp
import com.teltevan.solar.enums.ESwitch
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.FileUtil
import com.teltevan.solar.utils.ScUtil
import com.lx.permission.LogUtil
import org.greenrobot.eventbus.EventBus

class ScParamsFrag : BaseFrag(), View.OnClickListener {
    private var mAutoEqualizationChargePick: OptionPickerView? = null
    private var mBatPick: OptionPickerView? = null
    private var mLoadModePick: OptionPickerView? = null
    private var mLoadModeTimeDurPick1: OptionPickerView? = null
    private var mLoadModeTimeDurPick2: OptionPickerView? = null
    private var mLowTempPick: OptionPickerView? = null
    private var mParamsArr: SparseArray<String>? = null
    private var mTempCompensationPick: OptionPickerView? = null
    private var mVotageLevelPick: OptionPickerView? = null
    private val bleUtil: BleUtil = BleUtil.instance()
    private val scUtil: ScUtil = ScUtil.instance()
    val DEF_PARAMS_CO:String = "def_params_co"
    val PWD_CO:String = "pwd_co"
    private val mBatList: ArrayList<String> = ArrayList()
    private val mBatTypeList: ArrayList<String> = ArrayList()
    private val mVoltageLevelList: ArrayList<String> = ArrayList()
    /**
     * The selected index maps straight into mVoltageLevelList, so the picker must be built from
     * this same list.
     */
    private val mVoltageLevelListener: OnWheelListener<IntArray> = OnWheelListener<IntArray> { selectIndex ->
        var item = mVoltageLevelList.get(selectIndex[0])
        requireView().findViewById<TextView>(R.id.tvVoltageLevel).text = item
    }
    private val mAutoEqualizationChargeList: ArrayList<String> = ArrayList()
    /**
     * Shows the equalization voltage row only for ESwitch.ENABLE and hides it for DISABLE; any
     * other text leaves its visibility as it was.
     */
    private val mAutoEqualizationChargeListener: OnWheelListener<IntArray> = object : OnWheelListener<IntArray> {
        override fun onSubmit(selectIndex: IntArray?) {
            val item = mAutoEqualizationChargeList.get(selectIndex!!.get(0))
            LogUtil.e(item + "均衡充电")
            requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).text = (item)
            if (item == ESwitch.DISABLE.v) {
                val layout:LinearLayout = requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol)
                layout.setVisibility(View.GONE)
            } else if (item == ESwitch.ENABLE.v) {
                val layout:LinearLayout = requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol)
                layout.setVisibility(View.VISIBLE)
            }
        }
    }
    private val mTempCompensationList: ArrayList<String> = ArrayList()
    private val mTempCompensationListener: OnWheelListener<IntArray> = OnWheelListener<IntArray> { selectIndex ->
        val item = mTempCompensationList[selectIndex[0]]
        requireView().findViewById<TextView>(R.id.tvTempCompensation).text = item
    }
    private val mLowTempList: ArrayList<String> = ArrayList()
    /**
     * Compares the raw wheel index with ELowTemp keys instead of reading mLowTempList, so the list
     * order must match those keys; an index matching neither key leaves the label unchanged.
     */
    private val mLowTempListener: OnWheelListener<IntArray> = object : OnWheelListener<IntArray> {
        override fun onSubmit(selectIndex: IntArray?) {
            val item = selectIndex!!.get(0)
            LogUtil.e("禁止充电回调=" + item)
            if (item == ELowTemp.NORMAL_CHARGING.k) {
                requireView().findViewById<TextView>(R.id.tvLowTemp).text = (ELowTemp.NORMAL_CHARGING.v)
            } else if (item == ELowTemp.NO_CHARGING.k) {
                requireView().findViewById<TextView>(R.id.tvLowTemp).text = (ELowTemp.NO_CHARGING.v)
            }
        }
    }
    private val mLoadModeList: ArrayList<String> = ArrayList()
    /**
     * Every load-mode row is hidden first, so only the row for the chosen mode ends up visible;
     * text matching no ELoadMode value leaves all five hidden.
     */
    private val mLoadModeListener: OnWheelListener<IntArray> = object : OnWheelListener<IntArray> {
        override fun onSubmit(selectIndex: IntArray?) {
            val item = mLoadModeList.get(selectIndex!!.get(0))
            requireView().findViewById<TextView>(R.id.tvLoadMode).text = item
            val ll0: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode0)
            ll0.setVisibility(View.GONE)
            val ll1: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode1)
            ll1.setVisibility(View.GONE)
            val ll2: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode2)
            ll2.setVisibility(View.GONE)
            val ll3: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode3)
            ll3.setVisibility(View.GONE)
            val ll4: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode4)
            ll4.setVisibility(View.GONE)
            if (item == ELoadMode.HOUR24_ON.v) {
                val ll: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode0)
                ll.setVisibility(View.VISIBLE)
            } else if (item == ELoadMode.MANUAL_ON.v) {
                val ll: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode1)
                ll.setVisibility(View.VISIBLE)
            } else if (item == ELoadMode.MANUAL_OFF.v) {
                val ll: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode2)
                ll.setVisibility(View.VISIBLE)
            } else if (item == ELoadMode.CLOCK_CONTROL.v) {
                val ll: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode3)
                ll.setVisibility(View.VISIBLE)
            } else if (item == ELoadMode.LIGHT_TIME_CONTROL.v) {
                val ll: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llLoadMode4)
                ll.setVisibility(View.VISIBLE)
            }
        }
    }
    /**
     * Besides showing the battery name, setBatDef applies that battery's values to the form.
     */
    private val mBatListener: OnWheelListener<IntArray> = object : OnWheelListener<IntArray> {
        override fun onSubmit(selectIndex: IntArray?) {
            val item = mBatList.get(selectIndex!!.get(0))
            (requireView().findViewById<View>(R.id.tvBatName) as TextView).text = item
            setBatDef(item)
        }
    }
    private val mOnResultListner: BaseDialogFrag.OnResultListner = object : BaseDialogFrag.OnResultListner {
        override fun onResult(id: Int, data: String?) {
            when (id) {
                R.id.btnSetParams -> {
                    if (context!!.isConnected()) {
                        // Acts only while connected and when data has exactly six characters once
                        // trimmed; anything else is ignored with no message to the user.
                        if (data != null && data.trim().length == 6) {
                            uploadPvParams(data)
                        }
                    }
                }

                // The value view and its Sel companion both write into the value TextView, after
                // which handleRelation re-evaluates the dependent fields.
                R.id.tvMaxChargingCurrentLimit, R.id.tvMaxChargingCurrentLimitSel -> {
                    (requireView().findViewById<View>(R.id.tvMaxChargingCurrentLimit) as TextView).text = data
                    handleRelation()
                }

                R.id.tvFloatVol, R.id.tvFloatVolSel -> {
                    (requireView().findViewById<View>(R.id.tvFloatVol) as TextView).text = data
                    handleRelation()
                }

                R.id.tvEqualizationChargeVol, R.id.tvEqualizationChargeVolSel -> {
                    (requireView().findViewById<View>(R.id.tvEqualizationChargeVol) as TextView).text = data
                    handleRelation()
                }

                R.id.tvLvd, R.id.tvLvdSel -> {
                    (requireView().findViewById<View>(R.id.tvLvd) as TextView).text = data
                    handleRelation()
                }

                R.id.tvLvr, R.id.tvLvrSel -> {
                    (requireView().findViewById<View>(R.id.tvLvr) as TextView).text = data
                    handleRelation()
                }

                R.id.tvOverProtectVol, R.id.tvOverProtectVolSel -> {
                    (requireView().findViewById<View>(R.id.tvOverProtectVol) as TextView).text = data
                    handleRelation()
                }

                R.id.tvBoostChargeVol, R.id.tvBoostChargeVolSel -> {
                    (requireView().findViewById<View>(R.id.tvBoostChargeVol) as TextView).text = data
                    handleRelation()
                }

                R.id.tvBoostRecoveryVol, R.id.tvBoostRecoveryVolSel -> {
                    (requireView().findViewById<View>(R.id.tvBoostRecoveryVol) as TextView).text = data
                    handleRelation()
                }

                R.id.tvBatCapacity, R.id.tvBatCapacitySel -> {
                    (requireView().findViewById<View>(R.id.tvBatCapacity) as TextView).text = data
                    handleRelation()
                }
            }
        }
    }
    // Applies the chosen duration to whichever of the two time pickers is currently shown
    private val mTimeDurListener: OnWheelListener<IntArray> = object : OnWheelListener<IntArray> {
        override fun onSubmit(selectIndex: IntArray?) {
            val hour = getDurHour(scUtil.mHours12.get(selectIndex!!.get(0)))
            // The minute wheel depends on the hour wheel: index 1 picks from the minute list held
            // at the hour's index 0.
            val min = getDurMin(scUtil.mMins12.get(selectIndex.get(0)).get(selectIndex.get(1)))
            // Only the picker currently on screen receives the value; if neither is showing, the
            // selection is dropped.
            if (mLoadModeTimeDurPick1 != null && mLoadModeTimeDurPick1!!.isShowing) {
                scUtil.mLoadModeTimeDur1 = hour + min
                requireView().findViewById<TextView>(R.id.tvOpenTimeAfterDarkHour).text = hour
                requireView().findViewById<TextView>(R.id.tvOpenTimeAfterDarkMin).text = min
            } else if (mLoadModeTimeDurPick2 != null && mLoadModeTimeDurPick2!!.isShowing) {
                scUtil.mLoadModeTimeDur2 = hour + min
                requireView().findViewById<TextView>(R.id.tvOpenTimeBeforeDawnHour).text = hour
                requireView().findViewById<TextView>(R.id.tvOpenTimeBeforeDawnMin).text = min
            }
        }
    }
    private val mPercentListener: OnWheelListener<IntArray> = OnWheelListener<IntArray> { }
    private var rxCallback:RxCallback = RxCallbackImpl(this)
    override fun onSubCreate(savedInstanceState: Bundle?) {
        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when already done.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onSubListener() {
        // The rx callback set here is cleared in onSubDestroy, so results stop reaching this
        // fragment once it is destroyed.
        Callbacks.instance().setRxParamsCallback(rxCallback)
        initCoUtil()

        scUtil.setICoParamsRxResult(object : IRxResult{
            override fun onSuccess() {
                context!!.showMesssage(getString(R.string.m_set_success))
            }

            override fun onFailure() {
                context!!.showMesssage(getString(R.string.m_set_failure))
            }

            override fun onOverRange() {
                context!!.showMesssage(getString(R.string.m_set_params_over_range))
            }

            override fun onPwdError() {
                context!!.showMesssage(getString(R.string.m_set_params_pwd_error))
            }

            override fun onChangePwdSuccess() {
                context!!.showMesssage(getString(R.string.m_change_pwd_success))
            }

            override fun onChangePwdFailure() {
                context!!.showMesssage(getString(R.string.m_change_pwd_failure))
            }

            override fun onLightSuccess() {
                context!!.showMesssage(getString(R.string.m_set_success))
            }

            override fun onLightFailure() {
                context!!.showMesssage(getString(R.string.m_set_failure))
            }

            override fun onSleepSuccess() {
                context!!.showMesssage(getString(R.string.m_set_success))
            }

            override fun onSleepFailure() {
                context!!.showMesssage(getString(R.string.m_set_failure))
            }

            // Receiving onSetPvParams sends the parameters with setCoParams, and onParamsSuccess
            // then calls prepareCoTx on scUtil.
            override fun onSetPvParams() {
                setCoParams()
            }

            override fun onParamsSuccess() {
                scUtil.prepareCoTx()
            }

            override fun onSetMakerSuccess() {

            }

            override fun onSetMakerFailure() {

            }
        })
    }

    override fun onSubPause() {
        // Saves the current form values under DEF_PARAMS_CO each time the fragment pauses, not
        // only when the user submits.
        FileUtil.saveData(DEF_PARAMS_CO, getParams(null))
    }

    override fun onSubDestroy() {
        Callbacks.instance().setRxParamsCallback(null)
        // Pairs with the registration in onSubCreate.
        EventBus.getDefault().unregister(this)
    }

}
