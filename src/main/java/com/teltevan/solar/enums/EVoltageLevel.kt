package com.teltevan.solar.enums

import com.teltevan.solar.AppContext
import com.teltevan.solar.R

/**
 * The received byte is used as an index into the picker list built in this order, so k runs 0..4.
 * AUTO uses the same text that is shown for an out-of-range index.
 */
enum class EVoltageLevel(val k: Int, val v: String) {
    AUTO(0, AppContext.getInstance().getString(R.string.f_auto)),
    VOL12(1, "12V"),
    VOL24(2, "24V"),
    VOL36(3, "36V"),
    VOL48(4, "48V")
}
