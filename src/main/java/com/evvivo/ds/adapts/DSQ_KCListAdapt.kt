/*
 * Fills course rows inflated from dsq_kc_list_item, using the base adapter's create and bind
 * steps. Each bind sizes the text area and poster in proportion to MyApp.screenWidth. It then
 * loads the poster with a default image and sets the title, the learner count and a finished or
 * updating badge.
 */
package com.evvivo.ds.adapts

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evvivo.ds.R
import com.evvivo.ds.base.MyApp
import com.evvivo.ds.beans.DSQ_KCBean
import com.evvivo.ds.utils.BitmapHelp

import kotlinx.android.extensions.LayoutContainer

/**
 *  Desc: 课程列表 Adapt
 */
class DSQ_KCListAdapt(val activity: Activity?, list: ArrayList<DSQ_KCBean>) : BaseRecycleAdapt<DSQ_KCBean>(list) {

    override fun createItem(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.dsq_kc_list_item, parent, false)
    }

    /**
     * A null readCount shows as 0 learners. The !! lookups throw if the layout lacks a view, and
     * the base class catches that, leaving later fields unbound.
     */
    override fun bindView(position: Int, holder: LayoutContainer, record: DSQ_KCBean) {
        val txvLay = holder.containerView?.findViewById<LinearLayout>(R.id.txvLay)?.layoutParams
        // Sizes are scaled from a width of 375 with integer division. With screenWidth 1080, the
        // height is 1080*73/375 = 210 after dropping the fraction, and the poster width is
        // 1080*130/375 = 374.
        txvLay!!.height = MyApp.screenWidth * 73 / 375 //课程列表 item 高度动态调整
        val imgLay = holder.containerView?.findViewById<FrameLayout>(R.id.imgLay)?.layoutParams
        imgLay!!.width = MyApp.screenWidth * 130 / 375 //课程列表 item 海报宽度动态调整
        imgLay.height = MyApp.screenWidth * 73 / 375 //课程列表 item 海报高度

        //课程封面
        BitmapHelp.displayImage(record.coursePoster, holder.containerView?.findViewById<ImageView>(R.id.img), R.drawable.video_default_img)
        //课程标题
        holder.containerView!!.findViewById<TextView>(R.id.titleTxv).text = record.courseName
        //学习人数
        holder.containerView!!.findViewById<TextView>(R.id.subTitleTxv).text = "${record.readCount?:0}人学习"
        //已完结或者更新中
        if (record.isFinished == "1") {
            holder.containerView!!.findViewById<TextView>(R.id.finishTxv).setBackgroundResource(R.drawable.icon_kc_status_oringe)
            holder.containerView!!.findViewById<TextView>(R.id.finishTxv).text = "已完结"
        } else {
            // Any isFinished value other than "1", null included, shows the green updating badge.
            holder.containerView!!.findViewById<TextView>(R.id.finishTxv).setBackgroundResource(R.drawable.icon_kc_status_green)
            holder.containerView!!.findViewById<TextView>(R.id.finishTxv).text = "更新中"
        }
    }

}
