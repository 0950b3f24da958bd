/*
 * Binds the home tiles. setData replaces the whole list and redraws every row. Each tap passes the
 * tile's title rather than its position, so the listener tells tiles apart by their text.
 */
package com.oblarex.aishufa.v2.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oblarex.aishufa.R
import com.oblarex.aishufa.v2.bean.MainV2Bean

/**
 * Home tiles, each an image over its title; a tap hands the tile's title to the listener.
 */
class MainV2Adapter(context: Context) : RecyclerView.Adapter<MainV2Adapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val items = ArrayList<MainV2Bean>()
    /**
     * May stay null; taps are then ignored.
     */
    private var listener: ((String) -> Unit)? = null

    fun setData(data: List<MainV2Bean>) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list are not shown until setData is called again.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_v2_main, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.image.setImageResource(item.img)
        // The listener cannot tell apart two tiles with the same title.
        holder.itemView.setOnClickListener { listener?.invoke(item.title) }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image_home_item)
        val title: TextView = itemView.findViewById(R.id.text_home_item)
    }
}
