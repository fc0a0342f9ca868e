/*
 * Plays one video full screen from the URL and title intent extras through the IPlayer behind
 * mediaPlayView. onCreate sets the fullscreen flag, wires the control popup to the player, then
 * reads the extras and starts playback with iPlayerCall as the callback. That callback shows the
 * progress bar while buffering and finishes the activity on error, timeout or completion, and the
 * player is released on back and on destroy.
 */
package com.evvivo.ds.app

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import com.evvivo.ds.R
import com.evvivo.ds.base.BaseActivity
import com.evvivo.ds.base.Log
import com.evvivo.ds.player.utils.IPlayer
import com.evvivo.ds.player.utils.IPlayerCall
import com.evvivo.ds.player.utils.PlaySwitchView
import kotlinx.android.synthetic.main.video_player_activity.*

class VideoPlayerActivity : BaseActivity() {

    // Created during construction on the main thread, so tasks posted here run on the UI thread.
    private val mHandler = Handler()

    // Lazy so the lookup happens after setContentView; before that, findViewById would return null
    // and this non-null property would fail.
    private val iPlayer: IPlayer by lazy {
        findViewById<PlaySwitchView>(R.id.mediaPlayView)
    }

    // The progress bar stays visible from startPlay until onStartPlay, and again for each
    // buffering spell.
    private val iPlayerCall = object : IPlayerCall {
        override fun onStartPlay() {
            progressBar.visibility = View.GONE
        }

        override fun onBuffStart() {
            progressBar.visibility = View.VISIBLE
        }

        override fun onBuffEnd() {
            progressBar.visibility = View.GONE
        }

        // Each terminal event shows a toast and finishes, and onDestroy then releases the player.
        override fun onError() {
            showToast("播放错误！")
            finish()
        }

        override fun onPlayTimeout() {
            showToast("播放超时！")
            finish()
        }

        override fun onPlayComplete() {
            showToast("播放完成！")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is set before the content view is attached, so the first layout is already full
        // screen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_player_activity)

        initView()
        initIntent()
    }

    private fun initView() {
        progressBar.visibility = View.GONE

        playSeekProgressPop.setIPlayerControl(iPlayer)
        // The popup starts hidden and is shown by tapping the video view.
        playSeekProgressPop.dismiss()
        mediaPlayView.setOnClickListener {
            playSeekProgressPop.show()
        }

        playSeekProgressPop.setFullDisable()
        playSeekProgressPop.setOnPlayClickListener {
            // The single play button toggles: it pauses a playing video and calls restartPlay on a
            // paused one.
            if (!iPlayer.isPaused()) {
                iPlayer.pausePlay()
            } else {
                iPlayer.restartPlay()
            }
        }
    }

    private fun initIntent() {
        titleTxv.text = intent.getStringExtra("TITLE") ?: ""
        val url = intent.getStringExtra("URL")
        // Without a URL the activity finishes without touching the player.
        if (url == null) {
            showToast("播放地址为空！")
            finish()
        } else {
            Log(url)
            startPlay(url)
        }
    }

    private fun startPlay(url: String) {
        progressBar.visibility = View.VISIBLE
        iPlayer.startPlay(url, false, iPlayerCall)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The player is resized 300 ms after a rotation or other configuration change, through
        // mHandler on the UI thread.
        mHandler.postDelayed({
            iPlayer.resetSize()
        }, 300)
    }

    override fun onBackPressed() {
        // releasePlay runs both here and in onDestroy, so a back press calls it twice.
        iPlayer.releasePlay()
        super.onBackPressed()
    }

    override fun onDestroy() {
        iPlayer.releasePlay()
        super.onDestroy()
    }
}
