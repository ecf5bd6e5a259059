/*
 * Shows three fixed rows in a RecyclerView: scan, distance and list. Each row is a
 * SelectTypeItemView with an icon, a text and its select type, and a tap passes that type to
 * iSelectItemClickListener. onBindViewHolder sets up a view only the first time it meets that view
 * instance, and viewList records which instances are done. clearData forgets them, so later binds
 * set the views up again.
 */
package com.teltevan.solar.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.teltevan.solar.AppContext
import com.teltevan.solar.R
import com.teltevan.solar.callback.ISelectItemClickListener
import com.teltevan.solar.enums.ESelectType
import com.teltevan.solar.widge.SelectTypeItemView

class SelectDialogFragAdapter : RecyclerView.Adapter<SelectDialogFragAdapter.ViewHolder>() {

    /**
     * The order of this list fixes the row order: position 0 is scan, 1 is distance and 2 is list.
     */
    private var dataList = arrayListOf(ESelectType.SCAN.data, ESelectType.DISTANCE.data, ESelectType.LIST.data)
    /**
     * Holds the view instances that already have their icon, text, type and click listener, so a
     * rebind of the same instance does nothing.
     */
    private val viewList = ArrayList<SelectTypeItemView>()
    private val context: Context = AppContext.getInstance()
    private var grayColor = ContextCompat.getColor(context, R.color.color_gray_dark)
    private var whiteColor = ContextCompat.getColor(context, R.color.color_white)
    private var bgSelectColor = ContextCompat.getColor(context, R.color.color_black_light3)
    private var bgUnselectColor = ContextCompat.getColor(context, R.color.color_black_light2)
    /**
     * This must be assigned before the user taps a row; a tap before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var iSelectItemClickListener: ISelectItemClickListener

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates SelectTypeItemView.
        val view = holder.itemView as SelectTypeItemView
        // Each item view is set up only once
        if (!viewList.contains(view)) {
            viewList.add(view)
            when (dataList[position]) {
                ESelectType.SCAN.data -> {
                    view.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_scan)
                    view.findViewById<TextView>(R.id.tvName).text = holder.itemView.context.getString(R.string.m_scan_qrcode_to_connect_device)
                    view.selectType = dataList[position]
                }
                ESelectType.DISTANCE.data -> {
                    view.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_distance_connect)
                    view.findViewById<TextView>(R.id.tvName).text = holder.itemView.context.getString(R.string.m_automatic_connection_close_to_the_device)
                    view.selectType = dataList[position]
                }

                ESelectType.LIST.data -> {
                    view.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_list)
                    view.findViewById<TextView>(R.id.tvName).text = holder.itemView.context.getString(R.string.m_manually_select_list_device)
                    view.selectType = dataList[position]
                }
            }
            // The click reads selectType from the tapped view, not the position, so it reports the
            // type stored when the view was set up.
            view.setOnClickListener {
                iSelectItemClickListener.onClick((it as SelectTypeItemView).selectType)

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(SelectTypeItemView(parent.context))
    }

    /**
     * This is always 3, because dataList is never changed here.
     */
    override fun getItemCount() = dataList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Empties the set-up record; the next bind of each view sets up its contents and listener
     * again.
     */
    fun clearData() {
        viewList.clear()
    }


}
