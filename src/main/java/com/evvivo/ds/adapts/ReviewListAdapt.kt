/*
 * Fills each list row with a LiveReviewBean's title, view count and begin time, with the row
 * inflated in createItem and filled in bindView for BaseRecycleAdapt.
 */
package com.evvivo.ds.adapts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evvivo.ds.R
import com.evvivo.ds.base.MyApp
import com.evvivo.ds.live.LiveReviewBean

import kotlinx.android.extensions.LayoutContainer

class ReviewListAdapt(list: ArrayList<LiveReviewBean>) : BaseRecycleAdapt<LiveReviewBean>(list) {

    override fun createItem(parent: ViewGroup, viewType: Int): View = LayoutInflater.from(
        parent.context
    ).inflate(R.layout.dsq_hf_list_item, parent, false)

    override fun bindView(position: Int, holder: LayoutContainer, record: LiveReviewBean) {
        // Row height follows screen width at a 73:375 ratio with integer division, so a 750 px
        // wide screen gives 750 * 73 / 375 = 146 px.
        holder.containerView?.layoutParams?.run { height = MyApp.screenWidth * 73 / 375 }
        holder.containerView!!.findViewById<TextView>(R.id.nameTxv).text = record.liveTitle
        // A null view count shows as "0" in front of the fixed suffix.
        holder.containerView!!.findViewById<TextView>(R.id.playCountTxv).text = "${record.liveViewCount
            ?: "0"}人学习"
        holder.containerView!!.findViewById<TextView>(R.id.timeTxv).text = record.liveBeginTime
    }

}
