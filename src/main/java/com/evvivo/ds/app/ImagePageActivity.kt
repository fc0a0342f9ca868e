/*
 * Shows a swipeable full-screen pager of images whose paths come from the "LIST" intent extra,
 * opening at the "INDEX" extra. Each page is a zoomable PhotoView filled through BitmapHelp, and
 * tapping any image closes the activity.
 */
package com.evvivo.ds.app

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.os.Bundle

import com.evvivo.ds.R
import com.evvivo.ds.adapts.BaseRecycleAdapt
import com.evvivo.ds.base.BaseActivity
import com.evvivo.ds.utils.BitmapHelp
import com.evvivo.ds.views.PagerView

import kotlinx.android.extensions.LayoutContainer

import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener

class ImagePageActivity : BaseActivity() {

    private val imgList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_page_activity)
        // A missing or empty list finishes the activity with a toast and returns before any
        // adapter is set, so the pager never sees an empty list.
        intent.getStringArrayListExtra("LIST")?.takeIf { it.isNotEmpty() }?.let {
            imgList.addAll(it)
        } ?: run {
            finish()
            showToast("数据错误！")
            return
        }
        // The adapter shares imgList, which is filled only once here, so page count matches the
        // incoming list.
        findViewById<PagerView>(R.id.pagerView).setAdapter(object : BaseRecycleAdapt<String>(imgList) {

            override fun createItem(parent: ViewGroup, viewType: Int): View =
                PhotoView(this@ImagePageActivity).apply {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    // Both -1 values are MATCH_PARENT, so each photo fills its page.
                    layoutParams = ViewGroup.LayoutParams(-1, -1)
                    // Each attach makes a new attacher without a tap listener, so the listener is set again.
                    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

                        override fun onViewAttachedToWindow(v: View) {
                            setOnViewTapListener(object : OnViewTapListener {

                                override fun onViewTap(v: View, x: Float, y: Float) {
                                    finish()
                                }
                            })
                        }

                        override fun onViewDetachedFromWindow(v: View) {}
                    })
                }

            override fun bindView(position: Int, holder: LayoutContainer, record: String) {
                // The cast holds because createItem only creates PhotoView instances; the drawable
                // is shown while loading or on failure.
                BitmapHelp.displayImage(record, holder.containerView as PhotoView, R.drawable.video_default_img)
            }
        }, false)
        // Without an "INDEX" extra, paging starts at the first image, and the jump is made without
        // animation.
        findViewById<PagerView>(R.id.pagerView).setCurrentItem(intent?.getIntExtra("INDEX", 0) ?: 0, false)
    }

}
