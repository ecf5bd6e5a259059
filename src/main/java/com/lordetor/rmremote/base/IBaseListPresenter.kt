/*
 * List data contract: load, load after a position, release view.
 */
package com.lordetor.rmremote.base

interface IBaseListPresenter {
    companion object{
        val TYPE_LOAD_DATA = 1
        val TYPE_LOAD_MORE = 2
    }
    fun loadData()
    fun loadMore(pos:Int)
    fun releaseView()
}
