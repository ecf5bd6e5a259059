package com.teltevan.solar.ui.frag

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.enums.ELowTemp
import com.teltevan.solar.enums.EVoltageLevel

// Private helpers that fill the parameter views with the default values for each battery preset.
class ScParamsFrag : BaseFrag(), View.OnClickListener {

    /**
     * AGM preset. Every field matches setDefOpenLiquidLeadAcid except equalization (14.60 vs
     * 14.80) and boost (14.40 vs 14.60). requireView() throws IllegalStateException when the
     * fragment has no view, so call this only between onCreateView and onDestroyView.
     */
    private fun setDefAgm() {
        requireView().findViewById<TextView>(R.id.tvVoltageLevel).text = EVoltageLevel.AUTO.v
        requireView().findViewById<LinearLayout>(R.id.llVoltageLevel).visibility = View.VISIBLE
        // Rows set to GONE still get a value, so their TextView never keeps a number from the
        // previously chosen preset.
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = "15.50"
        requireView().findViewById<LinearLayout>(R.id.llOverProtectVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text = "14.60"
        requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text = "14.40"
        requireView().findViewById<LinearLayout>(R.id.llBoostChargeVol).visibility = View.VISIBLE
        // In this preset the voltages descend in field order, from over-protect 15.50 through
        // 14.60, 14.40, 13.80, 13.20 and 12.50 down to LVD 11.00.
        requireView().findViewById<TextView>(R.id.tvFloatVol).text = "13.80"
        requireView().findViewById<LinearLayout>(R.id.llFloatVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).text = "13.20"
        requireView().findViewById<LinearLayout>(R.id.llBoostRecoveryVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLvr).text = "12.50"
        requireView().findViewById<LinearLayout>(R.id.llLvr).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvLvd).text = "11.00"
        requireView().findViewById<LinearLayout>(R.id.llLvd).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBatCapacity).text = "100"
        requireView().findViewById<LinearLayout>(R.id.llBatCapacity).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLowTemp).text = ELowTemp.NORMAL_CHARGING.v
        requireView().findViewById<LinearLayout>(R.id.llLowTemp).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvTempCompensation).text = "4"
        requireView().findViewById<LinearLayout>(R.id.llTempCompensation).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit).text = "255"
        requireView().findViewById<LinearLayout>(R.id.llMaxChargingCurrentLimit).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).text = ESwitch.ENABLE.v
        requireView().findViewById<LinearLayout>(R.id.llAutoEqualizationCharge).visibility = View.VISIBLE
        // Only the load-mode-0 row is shown. Rows 1 to 4 are hidden in every preset here.
        requireView().findViewById<LinearLayout>(R.id.llLoadMode0).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode2).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode3).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode4).visibility = View.GONE
        // Light-control values are reset to "0", but no row visibility is set for them, so they
        // keep whatever visibility they already had.
        requireView().findViewById<TextView>(R.id.tvLightControlVol).text = "0"
        requireView().findViewById<TextView>(R.id.tvLightControlDelay).text = "0"
    }

    /**
     * Open liquid lead-acid preset. It differs from AGM only in the higher equalization and boost
     * voltages. The same requireView() lifetime rule applies.
     */
    private fun setDefOpenLiquidLeadAcid() {
        requireView().findViewById<TextView>(R.id.tvVoltageLevel).text = EVoltageLevel.AUTO.v
        requireView().findViewById<LinearLayout>(R.id.llVoltageLevel).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = "15.50"
        requireView().findViewById<LinearLayout>(R.id.llOverProtectVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text = "14.80"
        requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text = "14.60"
        requireView().findViewById<LinearLayout>(R.id.llBoostChargeVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvFloatVol).text = "13.80"
        requireView().findViewById<LinearLayout>(R.id.llFloatVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).text = "13.20"
        requireView().findViewById<LinearLayout>(R.id.llBoostRecoveryVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLvr).text = "12.50"
        requireView().findViewById<LinearLayout>(R.id.llLvr).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvLvd).text = "11.00"
        requireView().findViewById<LinearLayout>(R.id.llLvd).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBatCapacity).text = "100"
        requireView().findViewById<LinearLayout>(R.id.llBatCapacity).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLowTemp).text = ELowTemp.NORMAL_CHARGING.v
        requireView().findViewById<LinearLayout>(R.id.llLowTemp).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvTempCompensation).text = "4"
        requireView().findViewById<LinearLayout>(R.id.llTempCompensation).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit).text = "255"
        requireView().findViewById<LinearLayout>(R.id.llMaxChargingCurrentLimit).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).text = ESwitch.ENABLE.v
        requireView().findViewById<LinearLayout>(R.id.llAutoEqualizationCharge).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode0).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode2).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode3).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode4).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLightControlVol).text = "0"
        requireView().findViewById<TextView>(R.id.tvLightControlDelay).text = "0"
    }

    /**
     * Ternary preset. Unlike the two lead-acid presets, it fixes the voltage level at VOL12 and
     * hides that row instead of leaving AUTO selectable. It shows the low-temp row, and hides
     * temperature compensation (set to 0) and auto equalization (set to DISABLE).
     */
    private fun setDefThreeSTernary() {
        requireView().findViewById<TextView>(R.id.tvVoltageLevel).text = EVoltageLevel.VOL12.v
        requireView().findViewById<LinearLayout>(R.id.llVoltageLevel).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvOverProtectVol).text = "12.80"
        requireView().findViewById<LinearLayout>(R.id.llOverProtectVol).visibility = View.GONE
        // Equalization is given the same 12.50 as boost, but its row is hidden, so only boost is
        // shown.
        requireView().findViewById<TextView>(R.id.tvEqualizationChargeVol).text = "12.50"
        requireView().findViewById<LinearLayout>(R.id.llEqualizationChargeVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvBoostChargeVol).text = "12.50"
        requireView().findViewById<LinearLayout>(R.id.llBoostChargeVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvFloatVol).text = "12.20"
        requireView().findViewById<LinearLayout>(R.id.llFloatVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBoostRecoveryVol).text = "12.10"
        requireView().findViewById<LinearLayout>(R.id.llBoostRecoveryVol).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLvr).text = "10.50"
        requireView().findViewById<LinearLayout>(R.id.llLvr).visibility = View.VISIBLE
        // The ternary voltages descend from over-protect 12.80 through 12.50, 12.50, 12.20, 12.10
        // and 10.50 to LVD 9.30. Every one is below the matching lead-acid value.
        requireView().findViewById<TextView>(R.id.tvLvd).text = "9.30"
        requireView().findViewById<LinearLayout>(R.id.llLvd).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBatCapacity).text = "100"
        requireView().findViewById<LinearLayout>(R.id.llBatCapacity).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLowTemp).text = ELowTemp.NORMAL_CHARGING.v
        requireView().findViewById<LinearLayout>(R.id.llLowTemp).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvTempCompensation).text = "0"
        requireView().findViewById<LinearLayout>(R.id.llTempCompensation).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvMaxChargingCurrentLimit).text = "255"
        requireView().findViewById<LinearLayout>(R.id.llMaxChargingCurrentLimit).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvAutoEqualizationCharge).text = ESwitch.DISABLE.v
        requireView().findViewById<LinearLayout>(R.id.llAutoEqualizationCharge).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode0).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode2).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode3).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode4).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLightControlVol).text = "0"
        requireView().findViewById<TextView>(R.id.tvLightControlDelay).text = "0"
    }

}
