/*
 * Binds each LiveIMBean to a student_live_item row showing its head image and sender name. Taps on
 * the row's lmBtn go to one callback that setOnLMClick registers.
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

class StudentAdapt(list:List<LiveIMBean>): BaseRecycleAdapt<LiveIMBean>(list) {

    /**
     * While this is null, taps on lmBtn do nothing.
     */
    private var lmClick : ((LiveIMBean)->Unit)? = null

    override fun createItem(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.student_live_item,parent,false)


    }

    /**
     * A second call replaces the earlier callback.
     */
    fun setOnLMClick(call : (LiveIMBean)-> Unit){
        lmClick = call
    }

    /**
     * Each bind sets a new listener that captures this record, so a recycled row reports the item
     * it now shows, not an earlier one.
     */
    override fun bindView(position: Int, holder: LayoutContainer, record: LiveIMBean) {
        // default_head_img is the drawable passed for when no head image is shown.
        BitmapHelp.displayImage(record.headImg, holder.containerView!!.findViewById(R.id.headImg),
                R.drawable.default_head_img, true)
        holder.containerView!!.findViewById<TextView>(R.id.nameTxv).apply {
            text = record.fromName
        }
        holder.containerView!!.findViewById<TextView>(R.id.lmBtn).apply {
            this.setOnClickListener {
                lmClick?.invoke(record)
            }
        }
    }
}
