/*
 * Shows course sections as expandable headers, each followed by its numbered lessons, in one
 * RecyclerView. Headers and lessons share one list of Any, and getItemViewType sorts each entry
 * into the header or the lesson layout. Tapping a header inserts or removes its children in that
 * list and redraws everything.
 */
package com.evvivo.ds.adapts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evvivo.ds.R
import com.evvivo.ds.beans.CircleCourseSections
import com.evvivo.ds.beans.Details
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.kc_ml_list_group_item.view.*
import kotlinx.android.synthetic.main.kc_ml_list_item.view.*

class KC_MLListAdapt(
    val list: ArrayList<Any>
) : BaseRecycleAdapt<Any>(list) {

    // view type 0: section header, 1: section child
    override fun createItem(parent: ViewGroup, viewType: Int): View = when (viewType) {
        0 -> LayoutInflater.from(parent.context).inflate(R.layout.kc_ml_list_group_item, parent, false)
        else -> LayoutInflater.from(parent.context).inflate(R.layout.kc_ml_list_item, parent, false)
    }

    // Any entry that is not a CircleCourseSections, including a Details, gets the lesson layout.
    override fun getItemViewType(position: Int): Int = when(getItem(position)) {
        is CircleCourseSections -> 0
        else -> 1
    }

    override fun bindView(position: Int, holder: LayoutContainer, record: Any) {
        when (record) {
            is CircleCourseSections -> {
                with(holder.containerView!!) {
                    nameTxv.text = record.name
                    showMoreImg.setImageResource(
                            if (record.isShowMore) R.drawable.icon_show_less
                            else R.drawable.icon_show_more
                    )
                    // Collapsing removes each child by equality. Expanding numbers the children
                    // from 1 and inserts them right after the header; e.g. a header at position 2
                    // with three children puts them at 3, 4 and 5, labelled 1 to 3.
                    setOnClickListener {
                        if (record.isShowMore) {
                            for (child in record.allChildren) {
                                list.remove(child)
                            }
                            showMoreImg.setImageResource(R.drawable.icon_show_more)
                        } else {
                            val details = record.allChildren
                            details.forEachIndexed { index, d ->
                                d.index = index+1
                            }
                            list.addAll(position + 1, details)
                            showMoreImg.setImageResource(R.drawable.icon_show_less)
                        }
                        // notifyDataSetChanged rebinds every visible row. This also renews each
                        // header's listener with its shifted position after rows were added or
                        // removed.
                        record.isShowMore = !record.isShowMore
                        notifyDataSetChanged()
                    }
                }
            }
            is Details -> {
                with(holder.containerView!!) {
                    name1Txv.text = "${record.index}. ${record.name}"
                    // Only TYPE_VIDEO gets the video label; TYPE_COURSE and any other value fall
                    // back to the document label.
                    typeTxv.text = when(record.type) {
                        "TYPE_COURSE" -> "文档"
                        "TYPE_VIDEO" -> "视频"
                        else -> "文档"
                    }
                }
            }
        }
    }
}
