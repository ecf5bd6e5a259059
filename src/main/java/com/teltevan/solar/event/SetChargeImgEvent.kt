/*
 * Data class wrapping one EChargeImg value, with equality generated from it.
 */
package com.teltevan.solar.event

import com.teltevan.solar.enums.EChargeImg

data class SetChargeImgEvent(val eChargeImg: EChargeImg)
