/*
 * Hosts an inline video player for a list, with a control popup that appears when the video is
 * tapped. The popup's play button pauses, resumes or starts playback from the stored URL. Its
 * full-screen button hands the surface to SurfaceSwitchHelp, but only while the player is playing.
 * Player events come back through iPlayerCall, which drives the loading spinner and reports the
 * end result through the callback set by setOnCompleteCall. setPlayUrl and setSilent only store
 * values that later startPlay and full-screen calls read.
 */
package com.evvivo.ds.player

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.evvivo.ds.R
import com.evvivo.ds.base.Log
import com.evvivo.ds.player.utils.IPlayer
import com.evvivo.ds.player.utils.IPlayerCall
import com.evvivo.ds.player.utils.PlaySeekProgressPop
import com.evvivo.ds.player.utils.PlaySwitchView
import com.evvivo.ds.player.utils.SurfaceSwitchHelp

/**
 * 在列表中播放的视图。点击播放视图显示播放控制栏，可从控制栏进入全屏。
 */
class ListPlayGroupView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    /**
     * This block must stay above the iPlayer property, because Kotlin runs property initializers
     * and init blocks in declaration order and findViewById finds the player only after the layout
     * is inflated.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.list_play_group_view, this, true)
        setBackgroundColor(resources.getColor(R.color.black))
    }

    private val iPlayer: IPlayer = findViewById<PlaySwitchView>(R.id.mediaPlayView)               //播放视图
    private var playUrl: String? = null
    private var playSilent: Boolean = false
    private var completeCall: ((error: String?, isTimeout: Boolean) -> Unit)? = null

    init {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<PlaySeekProgressPop>(R.id.playSeekProgressPop).setIPlayerControl(iPlayer)
        findViewById<PlaySeekProgressPop>(R.id.playSeekProgressPop).dismiss()
        findViewById<PlaySwitchView>(R.id.mediaPlayView).setOnClickListener {
            findViewById<PlaySeekProgressPop>(R.id.playSeekProgressPop).show()
        }
        setOnClickListener {
            //屏蔽父布局的点击监听
        }
        // There are three cases: if playing and not paused it pauses, if playing and paused it
        // resumes, and otherwise it calls startPlay, which does nothing while no URL is set.
        findViewById<PlaySeekProgressPop>(R.id.playSeekProgressPop).setOnPlayClickListener {
            if (iPlayer.isInPlaying()) {
                if (!iPlayer.isPaused())
                    iPlayer.pausePlay()
                else
                    iPlayer.restartPlay()
            } else
                startPlay()
        }
        // The block given to attachToSmall reattaches the view, registers iPlayerCall again,
        // reapplies the silent volume and shows the spinner only if the player is still loading.
        findViewById<PlaySeekProgressPop>(R.id.playSeekProgressPop).setFullCall {
            //全屏回调
            if (!iPlayer.isInPlaying())
                return@setFullCall
            SurfaceSwitchHelp.attachToSmall {
                findViewById<PlaySwitchView>(R.id.mediaPlayView).attachToPlay()  //关联播放
                findViewById<PlaySwitchView>(R.id.mediaPlayView).setIPlayer(iPlayerCall)
                iPlayer.setVolume(if (playSilent) 0f else 1f)
                if (iPlayer.isInLoading())
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                else
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
            SurfaceSwitchHelp.startFull()
        }
    }

    /**
     * Each end event hides the spinner before notifying: errors report "E006" and timeouts "E003",
     * both with isTimeout true, while completion reports null and false.
     */
    val iPlayerCall = object : IPlayerCall {
        override fun onStartPlay() {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }

        override fun onBuffStart() {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }

        override fun onBuffEnd() {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }

        override fun onError() {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            completeCall?.invoke("E006", true)
            Toast.makeText(context, "播放出错！", Toast.LENGTH_SHORT).show()
        }

        override fun onPlayTimeout() {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            completeCall?.invoke("E003", true)
            Toast.makeText(context, "播放超时！", Toast.LENGTH_SHORT).show()
        }

        override fun onPlayComplete() {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            completeCall?.invoke(null, false)
            Toast.makeText(context, "播放完成！", Toast.LENGTH_SHORT).show()
        }
    }

    fun setPlayUrl(url: String?) {
        playUrl = url
    }

    /**
     * The player is reset before starting and the volume is set after starting, to 0 when silent
     * and 1 otherwise; a null URL leaves the spinner and player untouched.
     */
    fun startPlay() {
        Log(this, "startPlay: $playUrl")
        playUrl?.let {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            iPlayer.resetPlay()
            iPlayer.startPlay(it, false, iPlayerCall)
            iPlayer.setVolume(if (playSilent) 0f else 1f)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    fun isInPlaying(): Boolean {
        return iPlayer.isInPlaying()
    }

    /**
     * playUrl is kept, so a later startPlay can play the same URL again.
     */
    fun release() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<PlaySwitchView>(R.id.mediaPlayView).resetPlay()
    }

    fun setOnCompleteCall(call: (error: String?, isTimeout: Boolean) -> Unit) {
        completeCall = call
    }

    fun setSilent(silent: Boolean) {
        playSilent = silent
    }
}
