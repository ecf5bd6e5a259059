package com.teltevan.solar.ui.frag

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag

/**
 * Fragment that shows the parameter rows and is itself the click listener for them. Taps reach
 * onClick only while handleViewIsClick(true) is in effect.
 */
class ScParamsFrag : BaseFrag(), View.OnClickListener {

    // Attaches or detaches the click listeners of the parameter rows and shows or hides their selectors.
    private fun handleViewIsClick(show: Boolean) {
        // view!! throws NullPointerException when the fragment has no view, that is before
        // onCreateView returns or after onDestroyView. Call this only while the layout is
        // attached. Both branches must list the same views: a view added only here stays clickable
        // after the rows are switched off.
        if (show) {
            // Battery type takes clicks on its container and on both texts, so a tap anywhere in
            // that row reaches onClick.
            view!!.findViewById<LinearLayout>(R.id.llBatTypeName)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBatTypeName)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBatName)
                    .setOnClickListener(this)
            // Each parameter below follows the same steps: listener on the label, listener on the
            // selector, then selector made visible. A row missing one step is tappable but shows
            // no selector, or the reverse.
            view!!.findViewById<TextView>(R.id.tvBatSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBatSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvVoltageLevel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvVoltageLevelSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvVoltageLevelSel)
                    .visibility = View.VISIBLE
            // This row is GONE in both branches, so this method never brings it into view and it
            // takes no layout space either way.
            view!!.findViewById<LinearLayout>(R.id.llEqualizationChargeVol)
                    .visibility = View.GONE

            view!!.findViewById<TextView>(R.id.tvOverProtectVol)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvOverProtectVolSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvOverProtectVolSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvEqualizationChargeVol)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvEqualizationChargeVolSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvEqualizationChargeVolSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvBoostChargeVol)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBoostChargeVolSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBoostChargeVolSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvFloatVol)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvFloatVolSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvFloatVolSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvBoostRecoveryVol)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBoostRecoveryVolSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvBoostRecoveryVolSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvLvr)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLvrSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLvrSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvLvd)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLvdSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLvdSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvTempCompensation)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLTempCompensationSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLTempCompensationSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvLowTemp)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLowTempSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLowTempSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvAutoEqualizationCharge)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvAutoEqualizationChargeSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvAutoEqualizationChargeSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvLoadMode)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLoadModeSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLoadModeSel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvLightControlDelay)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvLightControlVol)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLightControlVolSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLightControlVolSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvLightControlDelay)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvMaxChargingCurrentLimit)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvMaxChargingCurrentLimitSel)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvMaxChargingCurrentLimitSel)
                    .visibility = View.VISIBLE

            // For the open-time rows only the container gets the listener. The selector text is
            // shown but gets no listener of its own here.
            view!!.findViewById<LinearLayout>(R.id.llOpenTimeAfterDark)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvOpenTimeAfterDarkSel)
                    .visibility = View.VISIBLE

            view!!.findViewById<LinearLayout>(R.id.llOpenTimeBeforeDawn)
                    .setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.tvOpenTimeBeforeDawnSel)
                    .visibility = View.VISIBLE

            // The set button is shown and wired only in the enabled state, so sending parameters
            // from it needs show == true.
            view!!.findViewById<Button>(R.id.btnSetParams)
                    .setOnClickListener(this)
            view!!.findViewById<Button>(R.id.btnSetParams)
                    .visibility = View.VISIBLE

            // The password controls follow the same switch, so changing the password is offered
            // only while the parameters are editable.
            view!!.findViewById<LinearLayout>(R.id.llChangePassword).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnUserPwd).setOnClickListener(this)
            view!!.findViewById<Button>(R.id.btnUserPwd).visibility = View.VISIBLE
        } else {
            // Removing the listeners with null, rather than only hiding views, leaves the labels
            // visible but unresponsive, so values read as display-only.
            view!!.findViewById<LinearLayout>(R.id.llBatTypeName)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBatTypeName)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBatName)
                    .setOnClickListener(null)

            view!!.findViewById<TextView>(R.id.tvBatSel)
                    .setOnClickListener(null)
            // INVISIBLE rather than GONE keeps the selector's space, so labels and values keep
            // their positions when the state switches.
            view!!.findViewById<TextView>(R.id.tvBatSel)
                    .visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvVoltageLevel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvVoltageLevelSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvVoltageLevelSel)
                    .visibility = View.INVISIBLE
            // Kept GONE here as in the other branch, so this row looks the same in both states.
            view!!.findViewById<LinearLayout>(R.id.llEqualizationChargeVol)
                    .visibility = View.GONE

            view!!.findViewById<TextView>(R.id.tvOverProtectVol)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvOverProtectVolSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvOverProtectVolSel)
                    .visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvEqualizationChargeVol)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvEqualizationChargeVolSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvEqualizationChargeVolSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvBoostChargeVol)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBoostChargeVolSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBoostChargeVolSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvFloatVol)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvFloatVolSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvFloatVolSel)
                    .visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvBoostRecoveryVol)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBoostRecoveryVolSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvBoostRecoveryVolSel)
                    .visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvLvr)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLvrSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLvrSel)
                    .visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.tvLvd)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLvdSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLvdSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvTempCompensation)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLTempCompensationSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLTempCompensationSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvLowTemp)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLowTempSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLowTempSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvAutoEqualizationCharge)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvAutoEqualizationChargeSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvAutoEqualizationChargeSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvLoadMode)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLoadModeSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLoadModeSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvLightControlDelay)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvLightControlVol)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLightControlVolSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLightControlVolSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvLightControlDelay)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvLightControlDelaySel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<TextView>(R.id.tvMaxChargingCurrentLimit)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvMaxChargingCurrentLimitSel)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvMaxChargingCurrentLimitSel)
                    .visibility = View.INVISIBLE

            // Only the container's listener is cleared, matching the enabled branch, where the
            // selector text got none.
            view!!.findViewById<LinearLayout>(R.id.llOpenTimeAfterDark)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvOpenTimeAfterDarkSel)
                    .visibility = View.INVISIBLE

            view!!.findViewById<LinearLayout>(R.id.llOpenTimeBeforeDawn)
                    .setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvOpenTimeBeforeDawnSel)
                    .visibility = View.INVISIBLE

            // Hiding the button as well as clearing its listener means no send can start from it
            // while disabled.
            view!!.findViewById<Button>(R.id.btnSetParams)
                    .setOnClickListener(null)
            view!!.findViewById<Button>(R.id.btnSetParams)
                    .visibility = View.INVISIBLE

            // The password row is INVISIBLE rather than GONE, so the layout below it does not move
            // when the state switches.
            view!!.findViewById<LinearLayout>(R.id.llChangePassword).visibility = View.INVISIBLE
            view!!.findViewById<Button>(R.id.btnUserPwd).setOnClickListener(null)
            view!!.findViewById<Button>(R.id.btnUserPwd).visibility = View.INVISIBLE
        }
    }

}
