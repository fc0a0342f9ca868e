/*
 * A horizontally paging carousel. A RecyclerView snaps one item per page, and a RadioGroup of
 * small dots mirrors the item count and marks the current page. When auto-scroll is on, a Handler
 * advances one page every 15 seconds. setAdapter or notifyDataSetChanged rebuild the dots and
 * restart the timer, and when scrolling settles the dot for the first fully visible item is
 * clicked. Key presses and touches pause or restart the timer, and detaching from the window
 * cancels it.
 */
package com.evvivo.ds.views

import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.evvivo.ds.R
import com.evvivo.ds.adapts.BaseRecycleAdapt
import com.evvivo.ds.base.Log
import com.evvivo.ds.base.dp2px

class PagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr), View.OnTouchListener {
    /**
     * Holds the pending auto-scroll runnable. Every scheduling path clears all its callbacks
     * first, so at most one run is queued.
     */
    private val mHandler: Handler = Handler()
    /**
     * Set from setAdapter. While it is false, startAutoScroll, the queued runnable and
     * scrollToNext all return early.
     */
    private var needAutoScroll = false
    /**
     * Lazy so the inner scroller can refer back to this property; init assigns it to the
     * RecyclerView.
     */
    val linearLayoutManager: LinearLayoutManager by lazy {
        object : LinearLayoutManager(context, HORIZONTAL, false) {

            /**
             * One scroller instance is reused for every smooth scroll, and its target is reset
             * before each start.
             */
            val linearSmoothScroller =
                object : LinearSmoothScroller(context) {
                    // A default time of 300 ms becomes 100 ms, so each page move takes a third as
                    // long.
                    override fun calculateTimeForScrolling(dx: Int): Int {
                        return super.calculateTimeForScrolling(dx) / 3//scale the time for scrolling
                    }

                    // Direction lookup goes to the enclosing layout manager, so the scroller knows
                    // which way the target lies.
                    override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                        return linearLayoutManager.computeScrollVectorForPosition(targetPosition)
                    }
                }

            /**
             * RecyclerView.smoothScrollToPosition reaches this override, which runs the faster
             * scroller instead of the default one.
             */
            override fun smoothScrollToPosition(
                recyclerView: RecyclerView?,
                state: RecyclerView.State?,
                position: Int
            ) {
                linearSmoothScroller.targetPosition = position
                startSmoothScroll(linearSmoothScroller)
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.scroll_view_pager_lay, this, true)
        isFocusable = false
        isFocusableInTouchMode = false
        // The snap helper makes each scroll or fling end aligned on a single item, so the first
        // fully visible position is the current page.
        PagerSnapHelper().attachToRecyclerView(findViewById(R.id.recycleView))
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = linearLayoutManager
        // With the animator cleared, range refreshes from notifyDataSetChanged redraw items
        // without animating them.
        findViewById<RecyclerView>(R.id.recycleView).itemAnimator = null
        findViewById<RecyclerView>(R.id.recycleView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Runs only on idle. Clicking the dot with the same index checks it in the
                // RadioGroup. For -1, getChildAt returns null and nothing is clicked.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                    val child: View? = findViewById<RadioGroup>(R.id.radioGroup).getChildAt(firstVisiblePosition)
                    child?.performClick()
                }
            }
        })
    }

    /**
     * Key down cancels the pending scroll and key up restarts the 15 s countdown, so the carousel
     * stays still while a key is held. The event still goes through normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.action) {
            KeyEvent.ACTION_DOWN -> mHandler.removeCallbacksAndMessages(null)
            KeyEvent.ACTION_UP -> startAutoScroll()
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * These listeners are added alongside the internal idle listener and do not replace it.
     */
    fun addOnPageChangeListener(listener: RecyclerView.OnScrollListener) {
        findViewById<RecyclerView>(R.id.recycleView).addOnScrollListener(listener)
    }

    /**
     * Used by notifyDataSetChanged, and its item count drives the wrap-around in scrollToNext.
     */
    private var pageAdapt: BaseRecycleAdapt<*>? = null

    /**
     * The flag is set before startAutoScroll, so passing autoScroll = false also makes any already
     * queued run return early. The dots are built for the adapter's current count.
     */
    fun setAdapter(adapter: BaseRecycleAdapt<*>, autoScroll: Boolean = true) {
        this.needAutoScroll = autoScroll
        this.pageAdapt = adapter
        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
        addPointView(adapter.itemCount)
        startAutoScroll()
    }

    /**
     * Does nothing until setAdapter has been called.
     */
    fun notifyDataSetChanged() {
        pageAdapt?.let {
            // While the count is the one the dots were built for, refreshes 20 items starting 10
            // before the first fully visible one, clamped at 0. For example, 3 gives 0..19 and 25
            // gives 15..34. When no item is fully visible (-1), the range starts at 0. A changed
            // count refreshes the whole list.
            val firstVisiblePosition = Math.max(0,linearLayoutManager.findFirstCompletelyVisibleItemPosition() - 10)
            Log(this,"刷新范围：$firstVisiblePosition ")
            if (it.itemCount == findViewById<RadioGroup>(R.id.radioGroup).childCount) it.notifyItemRangeChanged(firstVisiblePosition,20)
            else it.notifyDataSetChanged()
            // The dots are rebuilt only if the count changed, and the countdown restarts from 15
            // s.
            addPointView(it.itemCount)
            startAutoScroll()
        }
    }

    /**
     * Starts a 15 s countdown. Each run advances one page and reposts itself for another 15 s, so
     * paging continues until stopAutoScroll, a key down or the flag stops it.
     */
    @Synchronized
    fun startAutoScroll() {
        if (!needAutoScroll) return
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                // Checked again at run time because the flag can change after the run was posted.
                if (!needAutoScroll) return
                try {
                    // move to the next page, then reschedule
                    scrollToNext()
                } catch (e: Exception) {
                } finally {
                    // Clearing before reposting leaves only this repost pending.
                    mHandler.removeCallbacksAndMessages(null)
                    mHandler.postDelayed(this, 15000)
                }
            }
        }, 15000)
    }

    /**
     * The next page wraps to 0 after the last: with 5 items and page 4 showing, (4 + 1) % 5 = 0.
     * With no fully visible item (-1) the target is 0. Without an adapter the modulus is 1, so the
     * target is also 0.
     */
    private fun scrollToNext() {
        if (!needAutoScroll) return
        val recycleView = findViewById<RecyclerView>(R.id.recycleView)
        val layoutManager = recycleView.layoutManager as LinearLayoutManager
        val pagePosition = (layoutManager.findFirstCompletelyVisibleItemPosition() + 1) % (pageAdapt?.itemCount ?: 1)
        recycleView.smoothScrollToPosition(pagePosition)
    }

    /**
     * Cancels the pending run but leaves needAutoScroll set, so a later touch, key up or refresh
     * starts paging again.
     */
    fun stopAutoScroll() {
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Stops the timer when the view leaves the window, so the Handler no longer posts scrolls for
     * it.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoScroll()
    }

    /**
     * Skips the rebuild when the dot count already matches, so the checked dot survives refreshes.
     * Otherwise each dot is a 5 dp RadioButton with a 5 dp left margin, tagged with its index as a
     * string. The first dot is then clicked to mark page 0.
     */
    private fun addPointView(size: Int) {
        if (size == findViewById<RadioGroup>(R.id.radioGroup).childCount) return
        findViewById<RadioGroup>(R.id.radioGroup).removeAllViews()
        val pointSize = dp2px(5)
        val layoutParam = RadioGroup.LayoutParams(pointSize, pointSize)
        layoutParam.setMargins(pointSize, 0, 0, 0)
        for (i in 0 until size) {
            val rb = RadioButton(context)
            rb.setBackgroundResource(R.drawable.page_selector_point)
            rb.setButtonDrawable(R.color.transparent)
            rb.isFocusable = false
            rb.isFocusableInTouchMode = false
            rb.isClickable = true
            rb.tag = "$i"
            findViewById<RadioGroup>(R.id.radioGroup).addView(rb, layoutParam)
        }
        if (findViewById<RadioGroup>(R.id.radioGroup).childCount > 0) {
            findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0)?.performClick()
        }
    }

    /**
     * When used as a touch listener, a touch only resets the countdown. Returning false leaves the
     * event to normal handling.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        startAutoScroll()
        return false
    }

    /**
     * With animate, the move goes through the three-times-faster smooth scroller; otherwise the
     * list jumps straight to index.
     */
    fun setCurrentItem(index: Int, animate: Boolean) {
        if (animate)
            findViewById<RecyclerView>(R.id.recycleView).smoothScrollToPosition(index)
        else
            findViewById<RecyclerView>(R.id.recycleView).scrollToPosition(index)
    }
}
