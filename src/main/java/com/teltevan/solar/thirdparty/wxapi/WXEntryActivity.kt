/*
 * Activity that gives BaseActivity the activity_wx layout and implements IWXAPIEventHandler, the
 * WeChat open SDK interface for requests that WeChat sends and for responses to requests this app
 * made.
 */
package com.teltevan.solar.thirdparty.wxapi

import com.teltevan.solar.R
import com.lordetor.rmremote.base.BaseActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun onSubLayout() = R.layout.activity_wx

    /**
     * 微信发送请求到第三方应用
     */
    override fun onReq(baseReq: BaseReq?) {
    }


    /**
     * 第三方应用发送到微信的请求处理后的响应结果
     */
    override fun onResp(baseResp: BaseResp?) {
    }
}
