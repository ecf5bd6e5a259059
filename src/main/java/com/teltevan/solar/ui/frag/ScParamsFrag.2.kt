package com.teltevan.solar.ui.frag

import android.view.View
import android.widget.TextView
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.enums.ELowTemp
import com.teltevan.solar.enums.EVoltageLevel
import kotlinx.android.synthetic.main.frag_eparam.*

class ScParamsFrag: BaseFrag(), View.OnClickListener {

    private var screenOffTime = 0
    private val listScreenOffTime = ArrayList<String>()
    private val adapterScreenOffTime: SpnAdapter

    private var loadMode = 0
    private val listLoadMode = ArrayList<String>()
    private val adapterLoadMode: SpnAdapter

    // The start time is later on the clock than the end time, so this window runs past midnight.
    private var workTimeForLoadMode2 = "18:00-5:00"
    private var workTimeForLoadMode3 = "18:00-5:00"
    private var workTimeForLoadMode4 = "18:00-5:00"

    private var daysOfValidDataForLoadMode4 = 0

    private var daysOfTimedDischargingAt100PerForLoadMode = 0
    private var daysOfTimedDischargingAt10PerForLoadMode = 0

    private var dialogSetAdvanced: ModalPanelDialog? = null
    // Built once, on first use. Every dismissal, however it is triggered, runs clear().
    private val dialogChooseTimePeriod:ModalPanelDialog by lazy {
        ModalPanelDialog(context).also {
            it.setHasBtnBar(false, false)
            it.setOnDismissListener {
                clear()
            }
        }
    }
    //Custom
    private var dialogfor12v:EParamTipDialog? = null
    private var dialogfor24v:EParamTipDialog? = null
    private var dialogfor36v:EParamTipDialog? = null
    private var dialogfor48v:EParamTipDialog? = null
    private var dialogfor60v:EParamTipDialog? = null
    private var dialogforbat_cap:EParamTipDialog? = null
    // Built on first access. requireActivity() throws if the fragment is not attached at that
    // moment.
    private val dialogfortemp_compensation by lazy {
        EParamTipDialog(
            requireActivity(),
            R.drawable.param_temp_compensate,
            getString(R.string.automatic_temperature_compensation),
            getString(R.string.automatic_temperature_compensation_range)
        )
    }

    override fun getLayoutRes(): Int {
        return R.layout.frag_eparam
    }

    private fun showTip(tip:String){
        tvTip.text = tip
    }
    // Every field is written for the custom type, hidden rows included, so nothing from the
    // previously chosen type survives. requireView() throws unless the fragment's view exists, so
    // call this only while it does.
    private fun setDefCustom(){
        setBatView(true)
        // Custom is pinned to the 12 V level with its selector hidden, so every voltage below is a
        // 12 V figure.
        val voltage_level= requireView().findViewById<TextView>(R.id.tvVoltageLevel)
        voltage_level.setText(EVoltageLevel.VOL12.v)
        llVoltageLevel.setVisibility(View.GONE)
        // The custom thresholds fall in order: 14.40 over-protect, 14.20 equalization and boost,
        // 13.60 float, 13.20 boost recovery, 12.00 Lvr, 10.80 Lvd.
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).setText("14.40")

        llOverProtectVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).setText("14.20")
        llEqualizationChargeVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).setText("14.20")
        llBoostChargeVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvFloatVol).setText("13.60")
        llFloatVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).setText("13.20")
        llBoostRecoveryVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvLvr).setText("12.00")
        llLvr.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvLvd).setText("10.80")
        llLvd.setVisibility(View.VISIBLE)
        val bat_capacity = requireView().findViewById<TextView>(R.id.tvBatCapacity)
        bat_capacity.setText("100")
        llBatCapacity.setVisibility(View.GONE)
        val low_temp = requireView().findViewById<TextView>(R.id.tvLowTemp)
        low_temp.setText(ELowTemp.NORMAL_CHARGING.v)
        llLowTemp.setVisibility(View.VISIBLE)
        val temp_compensation = requireView().findViewById<TextView>(R.id.tvTempCompensation)
        temp_compensation.setText("0")
        llTempCompensation.setVisibility(View.VISIBLE)
        val into_cl = requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit)
        into_cl.setText("255")
        llMaxChargingCurrentLimit.setVisibility(View.VISIBLE)
        val auto_equaliza_cg = requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge)
        auto_equaliza_cg.setText(ESwitch.DISABLE.v)
        llAutoEqualizationCharge.setVisibility(View.VISIBLE)

        // Only the mode-0 section is shown here. The loadMode field itself is not changed by any
        // of the three presets.
        llLoadMode0.setVisibility(View.VISIBLE)
        llLoadMode1.setVisibility(View.GONE)
        llLoadMode2.setVisibility(View.GONE)
        llLoadMode3.setVisibility(View.GONE)
        llLoadMode4.setVisibility(View.GONE)

        // Both are reset to 0 without changing any row's visibility.
        val light_control_vol = requireView().findViewById<TextView>(R.id.tvLightControlVol)
        light_control_vol.setText("0")
        val light_control_delay = requireView().findViewById<TextView>(R.id.tvLightControlDelay)
        light_control_delay.setText("0")
    }
    // Same fields as setDefCustom, but the voltage level is left on AUTO with its row visible, so
    // the user can change it.
    private fun setDefVrla(){
        val voltage_level= requireView().findViewById<TextView>(R.id.tvVoltageLevel)
        voltage_level.setText(EVoltageLevel.AUTO.v)
        llVoltageLevel.setVisibility(View.VISIBLE)
        // Written even though its row is hidden, so the text still matches this type while it
        // cannot be edited.
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).setText("15.50")

        llOverProtectVol.setVisibility(View.GONE)
        // The VRLA thresholds fall in order: 14.60 equalization, 14.40 boost, 13.80 float, 12.50
        // Lvr, 11.00 Lvd.
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).setText("14.60")
        llEqualizationChargeVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).setText("14.40")
        llBoostChargeVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvFloatVol).setText("13.80")
        llFloatVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).setText("13.20")
        llBoostRecoveryVol.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvLvr).setText("12.50")
        llLvr.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvLvd).setText("11.00")
        llLvd.setVisibility(View.VISIBLE)
        val bat_capacity = requireView().findViewById<TextView>(R.id.tvBatCapacity)
        bat_capacity.setText("100")
        llBatCapacity.setVisibility(View.GONE)
        val low_temp = requireView().findViewById<TextView>(R.id.tvLowTemp)
        low_temp.setText(ELowTemp.NORMAL_CHARGING.v)
        llLowTemp.setVisibility(View.GONE)
        val temp_compensation = requireView().findViewById<TextView>(R.id.tvTempCompensation)
        // The VRLA and Gel presets use 4 here, where custom uses 0.
        temp_compensation.setText("4")
        llTempCompensation.setVisibility(View.VISIBLE)
        val into_cl = requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit)
        into_cl.setText("255")
        llMaxChargingCurrentLimit.setVisibility(View.VISIBLE)
        val auto_equaliza_cg = requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge)
        auto_equaliza_cg.setText(ESwitch.ENABLE.v)
        llAutoEqualizationCharge.setVisibility(View.VISIBLE)

        llLoadMode0.setVisibility(View.VISIBLE)
        llLoadMode1.setVisibility(View.GONE)
        llLoadMode2.setVisibility(View.GONE)
        llLoadMode3.setVisibility(View.GONE)
        llLoadMode4.setVisibility(View.GONE)

        val light_control_vol = requireView().findViewById<TextView>(R.id.tvLightControlVol)
        light_control_vol.setText("0")
        val light_control_delay = requireView().findViewById<TextView>(R.id.tvLightControlDelay)
        light_control_delay.setText("0")
    }
    // Same as setDefVrla except for two things. Equalization is 14.20, equal to boost, with its
    // row hidden. Auto equalization is disabled and its row hidden.
    private fun setDefGel(){
        val voltage_level= requireView().findViewById<TextView>(R.id.tvVoltageLevel)
        voltage_level.setText(EVoltageLevel.AUTO.v)
        llVoltageLevel.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).setText("15.50")

        llOverProtectVol.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).setText("14.20")
        llEqualizationChargeVol.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).setText("14.20")
        llBoostChargeVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvFloatVol).setText("13.80")
        llFloatVol.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).setText("13.20")
        llBoostRecoveryVol.setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvLvr).setText("12.50")
        llLvr.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvLvd).setText("11.00")
        llLvd.setVisibility(View.VISIBLE)
        val bat_capacity = requireView().findViewById<TextView>(R.id.tvBatCapacity)
        bat_capacity.setText("100")
        llBatCapacity.setVisibility(View.GONE)
        val low_temp = requireView().findViewById<TextView>(R.id.tvLowTemp)
        low_temp.setText(ELowTemp.NORMAL_CHARGING.v)
        llLowTemp.setVisibility(View.GONE)
        val temp_compensation = requireView().findViewById<TextView>(R.id.tvTempCompensation)
        temp_compensation.setText("4")
        llTempCompensation.setVisibility(View.VISIBLE)
        val into_cl = requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit)
        into_cl.setText("255")
        llMaxChargingCurrentLimit.setVisibility(View.VISIBLE)
        val auto_equaliza_cg = requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge)
        auto_equaliza_cg.setText(ESwitch.DISABLE.v)
        llAutoEqualizationCharge.setVisibility(View.GONE)

        llLoadMode0.setVisibility(View.VISIBLE)
        llLoadMode1.setVisibility(View.GONE)
        llLoadMode2.setVisibility(View.GONE)
        llLoadMode3.setVisibility(View.GONE)
        llLoadMode4.setVisibility(View.GONE)

        val light_control_vol = requireView().findViewById<TextView>(R.id.tvLightControlVol)
        light_control_vol.setText("0")
        val light_control_delay = requireView().findViewById<TextView>(R.id.tvLightControlDelay)
        light_control_delay.setText("0")
    }

}
