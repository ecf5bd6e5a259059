package com.lordetor.rmremote.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter of BaseListFrag: loadData replaces the list (first load or refresh),
 * loadMore appends the next page. Each row is an ITEM_VIEW made by getItemView and filled by
 * refreshItemView; itemCount is the number of loaded items.
 */
abstract class BaseListAdapter<ITEM_BEAN, ITEM_VIEW : View> : RecyclerView.Adapter<BaseListAdapter.BaseListHolder>() {

    private val list = ArrayList<ITEM_BEAN>()

    class BaseListHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun loadData(list: List<ITEM_BEAN>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun loadMore(list: List<ITEM_BEAN>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListHolder {
        return BaseListHolder(getItemView(parent.context))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseListHolder, position: Int) {
        // The holder's view is always one made by getItemView.
        refreshItemView(holder.itemView as ITEM_VIEW, list[position])
    }

    abstract fun getItemView(context: Context): ITEM_VIEW

    abstract fun refreshItemView(itemView: ITEM_VIEW, data: ITEM_BEAN)
}
