package com.teltevan.solar.callback

/**
 * Every method is abstract, so implementers must override all of them, even unused outcomes.
 */
interface IRxResult {
    fun onSuccess()

    //params
    fun onParamsSuccess()

    fun onFailure()

    //pwd error
    fun onPwdError()

    fun onOverRange()

    //light
    fun onLightSuccess()

    fun onLightFailure()

    //sleep
    fun onSleepSuccess()

    fun onSleepFailure()

    //change pwd
    fun onChangePwdSuccess()

    fun onChangePwdFailure()

    //set pv params
    fun onSetPvParams()

    fun onSetMakerSuccess()

    fun onSetMakerFailure()


}
