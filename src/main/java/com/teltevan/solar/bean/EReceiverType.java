/*
 * Names eight receiver kinds, each tagged with a code from 80 to 87.
 */
package com.teltevan.solar.bean;

public enum EReceiverType {
    NONE(80),
    RESULT(81),
    LIVE(82),
    PARAMS(83),
    BATCH_RESULT(84),
    BATCH_AGING_RESULT(85),
    LIGHT_BRIGHTNESS(86),
    LIGHT_3_TIMES(87);

    EReceiverType(int value) {
    }
}
