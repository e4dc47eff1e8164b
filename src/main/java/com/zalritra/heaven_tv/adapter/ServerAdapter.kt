/*
 * Shows playable links as checkable rows: setData replaces the whole list and redraws every row,
 * each row shows a link's label and isChecked, and a click hands the link and its position to the
 * one registered listener. The adapter never moves the check mark; the caller updates the flags
 * and calls setData again.
 */
package com.zalritra.heaven_tv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.mmovie.tv.R
import com.zalritra.heaven_tv.model.VideoVO

class ServerAdapter : RecyclerView.Adapter<ServerAdapter.ViewHolder>() {
    private var servers: List<VideoVO> = emptyList()
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(server: VideoVO, position: Int)
    }

    fun setData(list: List<VideoVO>) {
        servers = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_server, parent, false) as CheckedTextView
    )

    override fun getItemCount() = servers.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val server = servers[position]
        holder.row.text = server.label
        holder.row.isChecked = server.isChecked
        // The position is read at click time, so it follows moved rows but is NO_POSITION (-1) for
        // a removed one.
        holder.row.setOnClickListener { listener?.onItemClick(server, holder.bindingAdapterPosition) }
    }

    class ViewHolder(val row: CheckedTextView) : RecyclerView.ViewHolder(row)
}
