/*
 * General RecyclerView adapter that takes a fixed item layout and hands row binding to an
 * OnBindViewListener instead of requiring a subclass. Empty-list handling matches
 * AbstractBaseAdapter: one placeholder row when the flag is on and the list is empty. Only data
 * rows reach the listener. updateData rebinds a single position, and the list given at
 * construction is never replaced.
 */
package com.zennedor.baselib.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zennedor.baselib.R
import com.zennedor.baselib.callback.OnBindViewListener

import java.util.ArrayList

/**
 * 基本通用适配器
 */

class BaseAdapter<T>(
    private var mDataList: ArrayList<T>,
    private val itemLayout: Int
) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Renaming the generated setter keeps it from clashing on the JVM with the explicit
     * setOnBindViewListener, which has the same signature.
     */
    @set:JvmName("assignOnBindViewListener")
    var onBindViewListener: OnBindViewListener? = null
    fun setOnBindViewListener(l: OnBindViewListener?) { onBindViewListener = l }
    private val TYPE_EMPTY = 1
    private val TYPE_DATA = 2
    var isShowEmptyView = true
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BaseViewHolder {
        return if (isShowEmptyView) {
            if (i == TYPE_EMPTY) {
                val view =
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.view_empty, viewGroup, false)
                ViewHolder2(view)
            } else {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(itemLayout, viewGroup, false)
                ViewHolder(view)
            }
        } else {
            val view =
                LayoutInflater.from(viewGroup.context).inflate(itemLayout, viewGroup, false)
            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        if (viewHolder is BaseAdapter<*>.ViewHolder) {
            // If no listener is set, data rows stay as inflated and show no bound content.
            onBindViewListener?.onItemViewBinding(viewHolder,position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (mDataList.size <= 0) TYPE_EMPTY else TYPE_DATA
    }

    override fun getItemCount(): Int {
        // Example: an empty list gives 1 row with isShowEmptyView on and 0 rows with it off.
        return if (isShowEmptyView && mDataList.size <= 0) 1 else mDataList.size
    }


    /**
     * Only notifies RecyclerView so position p is bound again through the listener; the caller
     * must already have changed the data behind it.
     */
    fun updateData(p: Int) {
        notifyItemChanged(p)
    }

    /**
     * Both holder types are private, so outside code only ever sees BaseViewHolder.
     */
    private inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)
    private inner class ViewHolder2(itemView: View) : BaseViewHolder(itemView)
}
