/*
 * Base fragment for a vertical RecyclerView list with pull-to-refresh and loading more when the
 * list is scrolled to its end. Subclasses supply the adapter, the presenter and a function that
 * pulls the item list out of a response. onSubData and a refresh gesture both call
 * presenter.loadData, and stopping at the last item calls presenter.loadMore. Responses come back
 * through onLoadSuccess, whose items go to adapter.loadData, and onLoadMore, whose items go to
 * adapter.loadMore. When the view is destroyed, the presenter's releaseView is called.
 */
package com.lordetor.rmremote.base

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag
import kotlinx.android.synthetic.main.frag_list.*

abstract class BaseListFrag<RESPONSE, ITEM_BEAN, ITEM_VIEW : View>:BaseFrag(), IBaseLIstViewCallback<RESPONSE> {

    // Lazy, so each abstract factory runs only once, on first access, and later calls reuse the
    // same instance.
    val presenter by lazy { getFragPresenter() }
    val adapter by lazy { getFragAdapter() }

    abstract fun getFragAdapter(): BaseListAdapter<ITEM_BEAN, ITEM_VIEW>
    abstract fun getFragPresenter(): IBaseListPresenter
    abstract fun getDataList(response: RESPONSE): List<ITEM_BEAN>

    override fun onSubLayout(): Int {
        return R.layout.frag_list
    }

    override fun onSubData() {
        presenter.loadData()
    }

    override fun onSubListener() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        swipeRefreshLayout.setColorSchemeColors(
            Color.RED,
            Color.YELLOW,
            Color.GREEN
        )
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                presenter.loadData()
                // Hides the spinner right after the request is made, without waiting for the
                // response.
                swipeRefreshLayout.isRefreshing = false
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Checks only when scrolling comes to rest, so one fling asks for at most one more
                // page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager
                    //获取最后一个可见的ItemPosition
                    if (layoutManager != null && layoutManager is LinearLayoutManager) {
                        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                        val itemCount = adapter.itemCount
                        // Example: with 20 items and position 19 visible, loadMore(19) is called.
                        // With an empty adapter, the last visible position is -1 and the count
                        // minus one is also -1, so loadMore(-1) is called.
                        if (lastVisibleItemPosition == (itemCount - 1)) {
                            presenter.loadMore(adapter.itemCount-1)
                        }
                    }
                }
            }
        })
    }

    override fun onLoadSuccess(response: RESPONSE) {
        adapter.loadData(getDataList(response))

        // Stops any refresh spinner still showing once a full load has been handed to the adapter.
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onLoadError(message: String) {

    }

    override fun onLoadMore(response: RESPONSE) {
        adapter.loadMore(getDataList(response))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.releaseView()
    }
}
