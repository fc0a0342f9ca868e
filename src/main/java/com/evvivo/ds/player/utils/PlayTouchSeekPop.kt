/*
 * A transparent overlay that turns a horizontal swipe into a 10-second seek on the IPlayer passed
 * to setIPlayerControl. It handles touches only once both the player and the PlaySeekProgressPop
 * are set. It never intercepts its children's touches, so only touches that reach it directly are
 * used.
 */
package com.evvivo.ds.player.utils

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.evvivo.ds.base.Log
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class PlayTouchSeekPop @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int =
	0) : FrameLayout(context, attrs, defStyleAttr) {
	
	private var iPlayControl: IPlayer? = null
	private var playSeekProgressPop: PlaySeekProgressPop? = null
	private var clickX: Float = 0f
	
	init {
		setBackgroundColor(Color.parseColor("#00000000"))
	}
	
	override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
		if (iPlayControl == null || playSeekProgressPop == null) {
			return super.onInterceptTouchEvent(ev)
		}
		Log(this, "onInterceptTouchEvent ${ev?.action}")
		return false
	}
	
	override fun onTouchEvent(ev: MotionEvent?): Boolean {
		if (iPlayControl == null || playSeekProgressPop == null) {
			return super.onInterceptTouchEvent(ev)
		}
		
		Log(this, "onTouchEvent ${ev?.action}")
		
		when (ev?.action) {
			// Only the x positions at down and up matter; move events are ignored.
			MotionEvent.ACTION_DOWN -> clickX = ev.x
			
			MotionEvent.ACTION_UP -> {
				val diff = ev.x - clickX
				playSeekProgressPop?.also { pop ->
					pop.show()
					// Swipes shorter than a fifth of the width do not seek
					if (abs(diff) < width / 5) {
						return true
					}
					Log(this, "diff y = $diff")
					
					// For example, a forward swipe at 55 s of a 60 s video targets min(65000,
					// 60000) = 60000. A backward swipe stops at 0.
					val maxPosition = iPlayControl!!.getMaxPosition()
					val curPosition = iPlayControl!!.getCurPosition()
					val targetPosition = when {
						diff > 0 -> {
							min(curPosition + 10_000, maxPosition)
						}
						else -> {
							max(curPosition - 10_000, 0L)
						}
					}
					iPlayControl?.seekTo(targetPosition)
				}
			}
		}
		
		// Consuming every event, including the down, keeps the up event coming to this view.
		return true
	}
	
	fun setIPlayerControl(iPlayControl: IPlayer?, playSeekProgressPop: PlaySeekProgressPop) {
		this.iPlayControl = iPlayControl
		this.playSeekProgressPop = playSeekProgressPop
	}
	
	/**
	 * For example, 125000 ms becomes 125 s, shown as "02:05". Minutes are not wrapped into hours.
	 */
	private fun asString(timeMs: Long): String {
		val time = timeMs / 1000
		val m = time / 60
		val s = time % 60
		return String.format(Locale.ENGLISH, "%02d:%02d", m, s)
	}
	
	
}
