/*
 * Backs a RecyclerView of text tags that allows one selection or none. Each bind paints the row
 * red with white text when it is the selected position, and grey otherwise. It also sets a click
 * listener that toggles the selection and redraws every row. Callers read the choice with
 * getSelectOne, or set it and then notify the adapter themselves.
 */
package com.zennedor.fhouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zennedor.fhouse.R

/**
 * A single-choice tag grid: tapping a tag selects it, tapping it again clears the choice.
 */
class PopupTagAdapter(private val context: Context, private val list: ArrayList<String>) :
    RecyclerView.Adapter<PopupTagAdapter.ViewHolder>() {

    /** The selected position, -1 for none. */
    private var selected = -1

    fun getSelectOne(): Int = selected

    /** Sets the selection without redrawing; the caller notifies. */
    fun setSelectOne(selectOne: Int) {
        selected = selectOne
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_search_tag_list, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTagName.text = list[position]
        if (position == selected) {
            holder.tvTagName.setBackgroundResource(R.drawable.bg_arc_4_red)
            holder.tvTagName.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            holder.tvTagName.setBackgroundResource(R.drawable.bg_arc_4_f5)
            holder.tvTagName.setTextColor(ContextCompat.getColor(context, R.color.black_999))
        }
        holder.itemView.setOnClickListener {
            // bindingAdapterPosition is read at click time, so the click maps to the row's current
            // place even after items move. While a row is being removed it gives -1, and then the
            // selection simply clears.
            val index = holder.bindingAdapterPosition
            selected = if (selected == index) -1 else index
            // Every row is redrawn, so the row selected before also loses its highlight.
            notifyDataSetChanged()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTagName: TextView = view.findViewById(R.id.tvTagName)
    }
}
