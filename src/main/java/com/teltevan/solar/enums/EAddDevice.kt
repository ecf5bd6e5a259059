/*
 * Lists the two ways of adding a device; neither entry carries a value.
 */
package com.teltevan.solar.enums

enum class EAddDevice {
    LIST,
    QRSCAN
}
