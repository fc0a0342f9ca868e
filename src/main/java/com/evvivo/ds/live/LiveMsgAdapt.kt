/*
 * Shows live chat messages in a RecyclerView by way of BaseRecycleAdapt. createItem inflates one
 * adapt_live_im row, and bindView fills that row's name, text and avatar from a LiveIMBean.
 */
package com.evvivo.ds.live

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evvivo.ds.R
import com.evvivo.ds.adapts.BaseRecycleAdapt
import com.evvivo.ds.utils.BitmapHelp
import kotlinx.android.extensions.LayoutContainer

class LiveMsgAdapt(listT: List<LiveIMBean>) : BaseRecycleAdapt<LiveIMBean>(listT) {


    override fun createItem(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.adapt_live_im, parent, false)
    }

    /**
     * Views are looked up by id on every bind. containerView must be non-null, because !! throws
     * otherwise. The avatar shows default_head_img as its fallback.
     */
    override fun bindView(position: Int, holder: LayoutContainer, record: LiveIMBean) {
        holder.containerView!!.findViewById<TextView>(R.id.user_name).text = record.fromName
        holder.containerView!!.findViewById<TextView>(R.id.user_content).text = record.msg
        BitmapHelp.displayImage(
            record.headImg,
            holder.containerView!!.findViewById(R.id.user_img),
            R.drawable.default_head_img,
            true
        )
    }


}
