package com.teltevan.solar.ui.frag

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.enums.EBattery
import com.teltevan.solar.enums.ELoadMode
import com.teltevan.solar.enums.ELowTemp
import com.teltevan.solar.enums.EVoltageLevel
import com.teltevan.solar.utils.ScUtil
import com.lx.permission.LogUtil

class ScParamsFrag : BaseFrag(),
    View.OnClickListener {
  private val scUtil = ScUtil.getInstance()

  /**
   * Preset for a 4S LiFePO4 pack at 12 V. Hidden rows still get values so they never keep those of
   * a previously selected battery type.
   */
  private fun setdefFourSLifepo4() {
    tvVoltageLevel.text = EVoltageLevel.VOL12.v
    llVoltageLevel.visibility = View.GONE
    // Keeps the thresholds in descending order: 14.50 > 14.20 > 13.60 > 13.20 > 12.00 > 10.80.
    tvOverProtectVol.text = "14.50"
    llOverProtectVol.visibility = View.GONE
    tvEqualizationChargeVol.text = "14.20"
    llEqualizationChargeVol.visibility = View.GONE
    tvBoostChargeVol.text = "14.20"
    llBoostChargeVol.visibility = View.VISIBLE
    tvFloatVol.text = "13.60"
    llFloatVol.visibility = View.VISIBLE
    tvBoostRecoveryVol.text = "13.20"
    llBoostRecoveryVol.visibility = View.GONE
    tvLvr.text = "12.00"
    llLvr.visibility = View.VISIBLE
    tvLvd.text = "10.80"
    llLvd.visibility = View.VISIBLE
    tvBatCapacity.text = "100"
    llBatCapacity.visibility = View.GONE
    tvLowTemp.text = ELowTemp.NORMAL_CHARGING.v
    llLowTemp.visibility = View.VISIBLE
    tvTempCompensation.text = "0"
    llTempCompensation.visibility = View.GONE
    tvMaxChargingCurrentLimit.text = "255"
    llMaxChargingCurrentLimit.visibility = View.VISIBLE
    tvAutoEqualizationCharge.text = ESwitch.DISABLE.v
    llAutoEqualizationCharge.visibility = View.GONE
    // Only the first load-mode row is shown for this preset.
    llLoadMode0.visibility = View.VISIBLE
    llLoadMode1.visibility = View.GONE
    llLoadMode2.visibility = View.GONE
    llLoadMode3.visibility = View.GONE
    llLoadMode4.visibility = View.GONE
    tvLightControlVol.text = "0"
    tvLightControlDelay.text = "0"
  }

  // Makes the battery voltage fields editable (with their selectors shown) or read-only.
  private fun setBatView(flag: Boolean) {
    if (flag) {
      tvOverProtectVol.setOnClickListener(this)
      tvOverProtectVolSel.setOnClickListener(this)
      tvOverProtectVolSel.visibility = View.VISIBLE
      tvEqualizationChargeVol.setOnClickListener(this)
      tvEqualizationChargeVolSel.setOnClickListener(this)
      tvEqualizationChargeVolSel.visibility = View.VISIBLE
      tvBoostChargeVol.setOnClickListener(this)
      tvBoostChargeVolSel.setOnClickListener(this)
      tvBoostChargeVolSel.visibility = View.VISIBLE
      tvFloatVol.setOnClickListener(this)
      tvFloatVolSel.setOnClickListener(this)
      tvFloatVolSel.visibility = View.VISIBLE
      tvBoostRecoveryVol.setOnClickListener(this)
      tvBoostRecoveryVolSel.setOnClickListener(this)
      tvBoostRecoveryVolSel.visibility = View.VISIBLE
      tvLvr.setOnClickListener(this)
      tvLvrSel.setOnClickListener(this)
      tvLvrSel.visibility = View.VISIBLE
      tvLvd.setOnClickListener(this)
      tvLvdSel.setOnClickListener(this)
      tvLvdSel.visibility = View.VISIBLE
    } else {
      // Passing null removes the click handler, so the value can no longer be tapped.
      tvOverProtectVol.setOnClickListener(null)
      tvOverProtectVolSel.setOnClickListener(null)
      // INVISIBLE rather than GONE keeps the selector's space, so the rows don't shift when
      // editing is toggled.
      tvOverProtectVolSel.visibility = View.INVISIBLE
      tvEqualizationChargeVol.setOnClickListener(null)
      tvEqualizationChargeVolSel.setOnClickListener(null)
      tvEqualizationChargeVolSel.visibility = View.INVISIBLE
      tvBoostChargeVol.setOnClickListener(null)
      tvBoostChargeVolSel.setOnClickListener(null)
      tvBoostChargeVolSel.visibility = View.INVISIBLE
      tvFloatVol.setOnClickListener(null)
      tvFloatVolSel.setOnClickListener(null)
      tvFloatVolSel.visibility = View.INVISIBLE
      tvBoostRecoveryVol.setOnClickListener(null)
      tvBoostRecoveryVolSel.setOnClickListener(null)
      tvBoostRecoveryVolSel.visibility = View.INVISIBLE
      tvLvr.setOnClickListener(null)
      tvLvrSel.setOnClickListener(null)
      tvLvrSel.visibility = View.INVISIBLE
      tvLvd.setOnClickListener(null)
      tvLvdSel.setOnClickListener(null)
      tvLvdSel.visibility = View.INVISIBLE
    }
  }

  /**
   * Always locks the voltage fields first, so every preset starts read-only. A name that matches
   * no EBattery value changes no text and leaves the fields locked.
   */
  private fun setBatDef(batName: String) {
    setBatView(false)
    when (batName) {
      EBattery.CUSTOM.v -> setDefCustom()
      EBattery.VRLA.v -> setDefVrla()
      EBattery.GEL.v -> setDefGel()
      EBattery.AGM.v -> setDefAgm()
      EBattery.OPEN_LIQUID_LEAD_ACID.v -> setDefOpenLiquidLeadAcid()
      EBattery.THREE_S_TERNARY.v -> setDefThreeSTernary()
      EBattery.FOUR_S_LIFEPO4.v -> setdefFourSLifepo4()
    }
  }

  /**
   * Maps a battery display name to its EBattery key. Returns -1 when the name matches none, so
   * callers must check for it before sending.
   */
  private fun getBatKey(batName: String): Int {
    when (batName) {
      EBattery.CUSTOM.v -> return EBattery.CUSTOM.k
      EBattery.VRLA.v -> return EBattery.VRLA.k
      EBattery.GEL.v -> return EBattery.GEL.k
      EBattery.AGM.v -> return EBattery.AGM.k
      EBattery.OPEN_LIQUID_LEAD_ACID.v -> return EBattery.OPEN_LIQUID_LEAD_ACID.k
      EBattery.THREE_S_TERNARY.v -> return EBattery.THREE_S_TERNARY.k
      EBattery.FOUR_S_LIFEPO4.v -> return EBattery.FOUR_S_LIFEPO4.k
    }
    return -1
  }

  /**
   * An unmatched label falls back to the 12 V key, not to AUTO.
   */
  private fun getVoltageLevelHex(votageLevel: String): String {
    val vl = if (votageLevel == EVoltageLevel.AUTO.v) {
      EVoltageLevel.AUTO.k
    } else if (votageLevel == EVoltageLevel.VOL12.v) {
      EVoltageLevel.VOL12.k
    } else if (votageLevel == EVoltageLevel.VOL24.v) {
      EVoltageLevel.VOL24.k
    } else if (votageLevel == EVoltageLevel.VOL36.v) {
      EVoltageLevel.VOL36.k
    } else if (votageLevel == EVoltageLevel.VOL48.v) {
      EVoltageLevel.VOL48.k
    } else {
      EVoltageLevel.VOL12.k
    }
    return scUtil.intToHex(vl)
  }

  private fun getLowTempHex(lowTemp: String): String {
    val str = if (lowTemp == ELowTemp.NORMAL_CHARGING.v) {
      ELowTemp.NORMAL_CHARGING.k
    } else if (lowTemp == ELowTemp.NO_CHARGING.v) {
      ELowTemp.NO_CHARGING.k
    } else {
      // An unmatched label falls back to normal charging.
      ELowTemp.NORMAL_CHARGING.k
    }
    return scUtil.intToHex(str)
  }

  private fun getAutoEqualizationChargeHex(autoEqualizationCharge: String): String {
    val str = if (autoEqualizationCharge == ESwitch.ENABLE.v) {
      ESwitch.ENABLE.k
    } else if (autoEqualizationCharge == ESwitch.DISABLE.v) {
      ESwitch.DISABLE.k
    } else {
      // The explicit DISABLE branch and this fallback give the same key, so any unmatched text
      // sends "disabled".
      ESwitch.DISABLE.k
    }
    LogUtil.e(str.toString() + "是否沁阳呀")
    return scUtil.intToHex(str)
  }

  private fun getLoadModeHex(loadModeName: String): String {
    val lm = if (loadModeName == ELoadMode.HOUR24_ON.v) {
      ELoadMode.HOUR24_ON.k
    } else if (loadModeName == ELoadMode.MANUAL_ON.v) {
      ELoadMode.MANUAL_ON.k
    } else if (loadModeName == ELoadMode.MANUAL_OFF.v) {
      ELoadMode.MANUAL_OFF.k
    } else if (loadModeName == ELoadMode.CLOCK_CONTROL.v) {
      ELoadMode.CLOCK_CONTROL.k
    } else if (loadModeName == ELoadMode.LIGHT_TIME_CONTROL.v) {
      ELoadMode.LIGHT_TIME_CONTROL.k
    } else {
      // An unmatched load-mode label falls back to 24-hour on.
      ELoadMode.HOUR24_ON.k
    }
    return scUtil.intToHex(lm)
  }

}
