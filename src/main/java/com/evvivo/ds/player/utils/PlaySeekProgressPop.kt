/*
 * A horizontal overlay bar for a video player, with a seek bar, current and total time labels, a
 * play icon and a scale icon, all driven by the IPlayer passed to setIPlayerControl. show() makes
 * the bar visible only while the player is playing. It then starts tickRun, which polls position
 * and duration every 500 ms, and it arms dismissRunnable to hide the bar after 10 seconds. A user
 * drag restarts that hide timer, and releasing the thumb seeks the player unless the stream is
 * live. All timing runs through one Handler, whose callbacks are cleared by dismiss() and on
 * detach.
 */
package com.evvivo.ds.player.utils

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.evvivo.ds.R
import com.evvivo.ds.base.Log
import java.util.Locale

/**
 * 播放窗口进度条
 */
class PlaySeekProgressPop @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {


    /**
     * Run when the scale icon is clicked; set through setFullCall.
     */
    private var fullCall: (() -> Unit)? = null
    /**
     * Called before the icon refresh on a play icon click, so the icon shows whatever state the
     * callback leaves the player in.
     */
    private var playClick: (() -> Unit)? = null
    /**
     * Without a player, show() does nothing and clicks only run the callbacks.
     */
    private var iPlayControl: IPlayer? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.play_view_progress_lay, this, true)
        orientation = HORIZONTAL
        isClickable = true
        isFocusable = false
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.parseColor("#88000000"))

        findViewById<SeekBar>(R.id.playSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Only user drags restart the hide timer and update the label, so progress set by
            // tickRun is ignored here. Progress is in milliseconds, so 75000 shows 01:15.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                Log(this, "onProgressChanged()")
                if (fromUser) {
                    startDismiss()
                    findViewById<TextView>(R.id.play_current_position).text =
                        seekBar.progress.toLong().asString()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Seeks once on release rather than on each drag step, and only for a non-live player
            // that is playing.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                iPlayControl?.let {
                    if (!it.isLive() && it.isInPlaying()) {
                        it.seekTo(seekBar.progress.toLong())
                        findViewById<TextView>(R.id.play_current_position).text =
                            seekBar.progress.toLong().asString()
                    }
                }

            }

        })
        findViewById<ImageView>(R.id.scaleImg).setOnClickListener {
            fullCall?.invoke()
        }
        findViewById<ImageView>(R.id.playIconImg).setOnClickListener {
            playClick?.invoke()
            iPlayControl?.let {
                if (it.isInPlaying()) {
                    if (it.isPaused()) {
                        findViewById<ImageView>(R.id.playIconImg).setImageResource(R.drawable.icon_seek_play)
                    } else {
                        findViewById<ImageView>(R.id.playIconImg).setImageResource(R.drawable.icon_seek_pause)
                    }
                } else {
                    findViewById<ImageView>(R.id.playIconImg).setImageResource(R.drawable.icon_seek_play)
                }
            }
        }
    }

    fun setIPlayerControl(iPlayControl: IPlayer) {
        this.iPlayControl = iPlayControl
    }

    /**
     * Handler() takes the Looper of the thread that builds the view, so its runnables touch views
     * on that thread.
     */
    private val mHandler = Handler()

    /**
     * Once gone, the icon stays hidden even though setFull still swaps its image.
     */
    fun setFullDisable() {
        val img = findViewById<ImageView>(R.id.scaleImg)
        img.visibility = View.GONE
    }

    /**
     * false shows the full-screen icon and true shows the small-screen icon.
     */
    fun setFull(full: Boolean) {
        val img = findViewById<ImageView>(R.id.scaleImg)
        if (img != null) {
            img.setImageResource(if (!full) R.drawable.icon_full_screen else R.drawable.icon_small_screen)
        }
    }

    // Keeps the bar visible while paused, otherwise hides it
    private val dismissRunnable = object : Runnable {
        override fun run() {
            val player = iPlayControl
            if (player != null && player.isPaused()) {
                // Removing before reposting keeps a single pending check, so a paused player is
                // polled once a second.
                mHandler.removeCallbacks(this)
                mHandler.postDelayed(this, 1000)
            } else {
                dismiss()
            }
        }
    }


    @Synchronized
    private fun startDismiss() {
        Log(this, "setDismissDelay()")
        // isShown also needs the parents to be visible and the view to be attached, so a hidden
        // bar gets no pending dismiss.
        if (!isShown) return

        // Removing first resets the timer instead of stacking it, so the hide always lands 10 s
        // after the latest drag or show.
        mHandler.removeCallbacks(dismissRunnable)
        mHandler.postDelayed(dismissRunnable, 10000)
    }


    fun dismiss() {
        Log(this, "dismiss()")
        mHandler.removeCallbacks(dismissRunnable)

        // With the view GONE, isShown turns false, so the next tickRun returns without reposting
        // and the loop ends.
        visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        try {
            // Clears both tickRun and dismissRunnable, so neither runs on a detached view.
            mHandler.removeCallbacksAndMessages(null)
        } catch (_: Exception) {

        }
        super.onDetachedFromWindow()
    }


    @Synchronized
    fun show() {
        // This returns early if already shown, so a second tickRun loop is never started. With
        // no player set, or one that is not playing, the bar stays hidden.
        if (isShown) return
        iPlayControl?.let {
            if (!it.isInPlaying()) return
            else {
                // Set visible before posting, so the first tickRun passes its isShown check.
                visibility = View.VISIBLE

                mHandler.post(tickRun)
                startDismiss()
            }
        }
    }

    fun setFullCall(call: () -> Unit) {
        fullCall = call
    }

    /**
     * Minutes do not wrap into hours, for example 3725000 ms is 3725 s, which prints as 62:05.
     */
    private fun Long.asString(): String {
        val second = this / 1000
        val sec = second % 60
        val min = second / 60
        return String.format(Locale.ENGLISH, "%02d:%02d", min, sec)
    }

    // Refreshes the play icon and progress every 500 ms while shown
    private val tickRun = object : Runnable {
        override fun run() {
            // Ends the loop once the bar is hidden; a later show() starts a new one.
            if (!isShown) return

                // With no player nothing is reposted, so the loop stops.
                iPlayControl?.let {
                    if (it.isInPlaying()) {
                        if (it.isPaused()) {
                            findViewById<ImageView>(R.id.playIconImg).setImageResource(R.drawable.icon_seek_play)
                        } else {
                            findViewById<ImageView>(R.id.playIconImg).setImageResource(R.drawable.icon_seek_pause)
                        }
                    } else {
                        findViewById<ImageView>(R.id.playIconImg).setImageResource(R.drawable.icon_seek_play)
                    }

                    try {
                        if (it.isInPlaying()) {
                            // Live streams have no usable duration, so the seek bar is hidden and
                            // placeholders are shown.
                            if (it.isLive()) {
                                findViewById<TextView>(R.id.play_current_position).text = " -- "
                                findViewById<TextView>(R.id.play_max_position).text = " -- "
                                findViewById<SeekBar>(R.id.playSeekBar).visibility = View.GONE
                            } else {
                                // Positions are cut to Int milliseconds, and negative values are
                                // clamped to 0 so the seek bar gets a valid max and progress.
                                var current = it.getCurPosition().toInt()
                                var maxTime = it.getMaxPosition().toInt()
                                if (current < 0) current = 0
                                if (maxTime < 0) maxTime = 0
                                findViewById<SeekBar>(R.id.playSeekBar).visibility = View.VISIBLE
                                findViewById<SeekBar>(R.id.playSeekBar).max = maxTime
                                findViewById<SeekBar>(R.id.playSeekBar).progress = current
                                findViewById<TextView>(R.id.play_current_position).text =
                                    current.toLong().asString()
                                findViewById<TextView>(R.id.play_max_position).text =
                                    maxTime.toLong().asString()

                            }
                        }
                    } catch (_: Exception) {
                    } finally {
                        // The repost sits in finally, so an exception from the player skips one
                        // refresh but does not stop the loop.
                        mHandler.postDelayed(this, 500)
                    }
                }
        }
    }

    /**
     * Stored and run first on each play icon click.
     */
    fun setOnPlayClickListener(function: () -> Unit) {
        playClick = function
    }

}
