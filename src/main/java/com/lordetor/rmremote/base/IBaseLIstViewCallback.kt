/*
 * Results a list view receives: loaded data, errors, more items.
 */
package com.lordetor.rmremote.base

interface IBaseLIstViewCallback<RESPONSE> {
    fun onLoadSuccess(response: RESPONSE)
    fun onLoadError(message: String)
    fun onLoadMore(response: RESPONSE)
}
