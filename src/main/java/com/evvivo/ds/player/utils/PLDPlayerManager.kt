/*
 * Wraps a PLMediaPlayer behind the BasePlayer interface, tracking playback in the shared
 * mCurrentState and mTargetState fields. openPlayer builds the player, wires its callbacks, sets
 * the source and surface and starts asynchronous preparation. The callbacks update state and video
 * size and forward events to playerListener. Pause, resume, seek, duration and position calls
 * reach the native player only when isPlaying() is true; otherwise they record the target state or
 * seek position for onPrepared to apply. releasePlayer detaches callbacks, releases the player on
 * a background thread and clears it.
 */
package com.evvivo.ds.player.utils

import android.content.Context
import android.view.Surface
import com.evvivo.ds.base.Log
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.PLMediaPlayer
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnErrorListener
import com.pili.pldroid.player.PLOnInfoListener
import com.pili.pldroid.player.PLOnPreparedListener
import com.pili.pldroid.player.PLOnVideoSizeChangedListener
import kotlin.concurrent.thread

/**
 *  PLDroid 播放器管理类
 */
class PLDPlayerManager : BasePlayer() {

    /**
     * 播放器对象
     */
    private var mMediaPlayer: PLMediaPlayer? = null

    /**
     * 播放init参数
     */
    override fun openPlayer(context: Context, url: String?, header: Map<String, String>?) {
        try {
            Log(this, "开始播放：$url")

            val options = AVOptions()
            options.setInteger("mediacodec", 1)
            options.setInteger("fast-open", 1)
            options.setInteger("open-retry-times", 15)
            options.setInteger("log-level", 4)
            options.setInteger("timeout", 20000)
            options.setInteger("cache-buffer-duration", 500)
            options.setInteger("max-cache-buffer-duration", 2000)
            options.setInteger("live-streaming", 0)
            options.setInteger("accurate-seek", 0)


            // A new player is built on every call; a previous instance is not released here, so
            // callers pair this with releasePlayer.
            mMediaPlayer = PLMediaPlayer(context, options)

            mMediaPlayer?.setOnPreparedListener(object : PLOnPreparedListener {
                override fun onPrepared(preparedTime: Int) {
                    mCurrentState = STATE_PREPARED
                    Log(
                        this@PLDPlayerManager,
                        "OnPreparedListener()   $mVideoWidth ------------ $mVideoHeight"
                    )
                    // The stored position is replayed once. For example, seekTo(5000) before
                    // preparation stores 5000; here seekTo(5000) runs again and stores 5000 once
                    // more, so the reset on the next line must come after it.
                    if (mSeekWhenPrepared != 0L) {
                        seekTo(mSeekWhenPrepared)
                    }
                    mSeekWhenPrepared = 0L

                    // Applies the volume set through setVolume before the player existed.
                    mMediaPlayer?.setVolume(volume, volume)

                    // A pause asked for while preparing holds; playback waits for restartPlay.
                    if (mTargetState != STATE_PAUSED) start()

                    playerListener?.onPrepared()
                }
            })
            mMediaPlayer?.setOnVideoSizeChangedListener(object : PLOnVideoSizeChangedListener {
                override fun onVideoSizeChanged(width: Int, height: Int) {
                    Log(
                        this@PLDPlayerManager,
                        "OnVideoSizeChangedListener()   $width ------------ $height"
                    )
                    mVideoWidth = width
                    mVideoHeight = height

                    playerListener?.onSizeChange(width, height)
                }
            })
            // Set before any callback can fire; nothing in this class reads it back.
            mDuration = -1L
            mMediaPlayer?.setOnCompletionListener(object : PLOnCompletionListener {

                override fun onCompletion() {
                    Log(this@PLDPlayerManager, "OnCompletionListener()")
                    mCurrentState = STATE_PLAYBACK_COMPLETED
                    mTargetState = STATE_PLAYBACK_COMPLETED

                    playerListener?.onCompletion()
                }
            })
            mMediaPlayer?.setOnErrorListener(object : PLOnErrorListener {
                override fun onError(errorCode: Int): Boolean {
                    Log(this@PLDPlayerManager, "OnErrorListener()")
                    mCurrentState = STATE_ERROR
                    mTargetState = STATE_ERROR
                    playerListener?.onError(errorCode)
                    return true
                }
            })
            mMediaPlayer?.setOnInfoListener(object : PLOnInfoListener {
                override fun onInfo(what: Int, extra: Int) {
                    if (what == 701) {
                        // 开始缓冲
                        Log(this@PLDPlayerManager,"MEDIA_INFO_BUFFERING_START")
                        playerListener?.onBuffStart()
                    } else if (what == 702) {
                        // 缓冲结束
                        Log(this@PLDPlayerManager,"MEDIA_INFO_BUFFERING_END")
                        playerListener?.onBuffEnd()
                    } else if (what == 10001) {
                        // 视频旋转
                        mVideoRotation = extra.toFloat()
                        playerListener?.onVideoRotation(extra)
                    }
                }
            })

            // Listeners are attached before the source and prepareAsync, so no early event is
            // missed.
            mMediaPlayer?.setDataSource(url, header)


            // Audio-only sources get no surface, and a null display is skipped.
            if (!isAudioSource) display?.let { mMediaPlayer?.setSurface(it) }

            // 是否保持屏幕常亮
            mMediaPlayer?.setScreenOnWhilePlaying(true)

            // Returns without waiting; the rest of startup continues in the prepared callback.
            mMediaPlayer?.prepareAsync()

            mCurrentState = STATE_PREPARING
        } catch (ex: Exception) {
            // Any failure while building or preparing becomes error state plus onError(0), so
            // callers see it the same way as player errors.
            Log(this, "Unable to open content: $playUrl", ex)
            mCurrentState = STATE_ERROR
            mTargetState = STATE_ERROR
            playerListener?.onError(0)
        }
    }

    /**
     * Callbacks are detached before release so a released player cannot push state changes or
     * events to playerListener. release() runs on a separate thread so the caller is not blocked;
     * the field is cleared at once, so later calls here become no-ops through the safe calls.
     */
    override fun releasePlayer() {
        mSeekWhenPrepared = 0L
        mMediaPlayer?.setOnCompletionListener(null)
        mMediaPlayer?.setOnErrorListener(null)
        mMediaPlayer?.setOnInfoListener(null)
        mMediaPlayer?.setOnPreparedListener(null)
        mMediaPlayer?.setOnVideoSizeChangedListener(null)
        mMediaPlayer?.let { player ->
            thread {
                try {
                    player.release()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        mMediaPlayer = null
    }

    /**
     * Reports only whether a player instance exists, not whether it is actually playing.
     */
    override fun isMediaPlaying(): Boolean {
        return mMediaPlayer != null
    }

    override fun pausePlay() {
        super.pausePlay()
        // The native pause happens only when both isPlaying() and the player's own isPlaying()
        // agree; mTargetState is set either way, and onPrepared reads it to skip auto-start.
        if (isPlaying()) {
            if (mMediaPlayer != null) {
                if (mMediaPlayer!!.isPlaying()) {
                    mMediaPlayer?.pause()
                    mCurrentState = STATE_PAUSED
                }
            }
        }
        mTargetState = STATE_PAUSED
    }

    /**
     * Before preparation this only sets the target state, which onPrepared then honors by calling
     * start.
     */
    override fun restartPlay() {
        super.restartPlay()
        if (isPlaying()) {
            mMediaPlayer?.start()
            mCurrentState = STATE_PLAYING
        }
        mTargetState = STATE_PLAYING
    }

    override fun seekTo(ms: Long) {
        Log(this, "seekTo $ms")
        if (isPlaying()) {
            mMediaPlayer?.seekTo(ms)
        }
        //in the case of seekTo is called before mediaplayer is already exist, need to let mediaplayer continue to seek its mSeekWhenPrepared after it's created.
        mSeekWhenPrepared = ms
    }

    override fun getDuration(): Long {
        // Returns 0 rather than the player's value when isPlaying() is false or there is no
        // player.
        return if (isPlaying() && null != mMediaPlayer) mMediaPlayer!!.duration else 0
    }

    override fun getCurrentPosition(): Long {
        return if (isPlaying() && null != mMediaPlayer) mMediaPlayer!!.currentPosition else 0
    }

    override fun setVolume(volume: Float) {
        super.setVolume(volume)
        mMediaPlayer?.setVolume(volume, volume)
    }

    /**
     * The player is moved to the new surface before the old one is released, so it never draws
     * into a released surface.
     */
    override fun onSurfaceChange(oldSurface: Surface?, newSurface: Surface?) {
        try {
            mMediaPlayer?.setSurface(newSurface)
            if (null != oldSurface) oldSurface.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Zero means no pending seek; onPrepared checks for this value.
     */
    private var mSeekWhenPrepared: Long = 0//seek position

    /**
     * Like restartPlay but without the BasePlayer call; onPrepared uses it to begin playback.
     */
    fun start() {
        if (isPlaying()) {
            if (mMediaPlayer != null) {
                mMediaPlayer?.start()
            }
            mCurrentState = STATE_PLAYING
        }
        mTargetState = STATE_PLAYING
    }

}
