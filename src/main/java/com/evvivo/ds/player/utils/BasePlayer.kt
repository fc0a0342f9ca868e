/*
 * Abstract base for a playback engine. It holds state shared with subclasses: current and target
 * state codes, URL, volume, video size and rotation, the output Surface and the attached
 * TextureView. Subclasses supply opening, releasing, surface switching, duration, position and
 * seeking. startPlay stops earlier playback, records the new source, and opens the player only
 * when a Surface is set or the source is audio. setDisplay tells the subclass about a surface
 * change before storing it, and events reach callers through playerListener.
 */
package com.evvivo.ds.player.utils

import android.content.Context
import android.view.Surface
import android.view.TextureView

abstract class BasePlayer() {
    protected val STATE_ERROR = -1
    protected val STATE_IDLE = 0
    protected val STATE_PREPARING = 1
    protected val STATE_PREPARED = 2
    protected val STATE_PLAYING = 3
    protected val STATE_PAUSED = 4
    protected val STATE_PLAYBACK_COMPLETED = 5

    /**
     * Both hold STATE_ codes, and both are reset to STATE_IDLE by stopPlay and releaseAll.
     */
    protected var mCurrentState = STATE_IDLE
    protected var mTargetState = STATE_IDLE

    var mDuration = 0L
    var isAudioSource = false


    var playUrl: String? = null
        private set

    private var isPaused = false
    var volume = 1f
        private set

    var mVideoWidth: Int = 0
    var mVideoHeight: Int = 0
    var mVideoRotation: Float = 0f

    val videoWidth: Int
        get() = mVideoWidth
    val videoHeight: Int
        get() = mVideoHeight
    val videoRotation: Float
        get() = mVideoRotation


    private var mSurface: Surface? = null

    //附着到的view
    private var attachView: TextureView? = null

    protected abstract fun openPlayer(context: Context, url: String?, header: Map<String, String>? = null)

    protected abstract fun releasePlayer()
    protected abstract fun onSurfaceChange(oldSurface: Surface?, newSurface: Surface?)
    abstract fun getDuration(): Long
    abstract fun getCurrentPosition(): Long
    abstract fun seekTo(ms: Long)
    protected abstract fun isMediaPlaying(): Boolean

    fun startPlay(
        context: Context,
        url: String,
        header: Map<String, String>? = null,
        isAudio: Boolean = false
    ) {
        stopPlay()
        isAudioSource = isAudio
        playUrl = url
        isPaused = false
        mVideoRotation = 0f
        // For video with no Surface yet, only the URL and flags are recorded and openPlayer is not
        // called here.
        if (mSurface != null || isAudio) {
            openPlayer(context, playUrl!!, header)  //调用抽象方法打开播放
        }
    }

    //这里stop只能释放播放器并不能释放view
    fun stopPlay() {
        try {
            // Exceptions from the subclass release are ignored, so the state reset below always
            // runs.
            releasePlayer()
        } catch (e: java.lang.Exception) {
        }
        isPaused = false
        mCurrentState = STATE_IDLE
        mTargetState = STATE_IDLE
        mVideoWidth = 0
        mVideoHeight = 0
    }

    fun releaseAll() {
        try {
            releasePlayer()
        } catch (e: java.lang.Exception) {
        }
        isPaused = false
        mCurrentState = STATE_IDLE
        mTargetState = STATE_IDLE
        playUrl = null
        playerListener = null
        volume = 1f
        mVideoWidth = 0
        mVideoHeight = 0
    }


    /**
     * True only when the engine reports playing and the state is not error, idle or preparing.
     */
    fun isPlaying(): Boolean {
        return isMediaPlaying() &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING
    }


    /**
     * The base only records the flag; the subclass does any real pausing.
     */
    open fun pausePlay() {
        isPaused = true
    }

    open fun restartPlay() {
        isPaused = false
    }

    /**
     * After pausePlay, if isMediaPlaying returns false, this still returns false because isPlaying
     * fails.
     */
    fun isPaused(): Boolean {
        return isPlaying() && isPaused
    }

    open fun setDisplay(holder: Surface?) {
        // Called before mSurface is updated, so the subclass gets both the old and the new
        // surface; setting the same surface again does nothing.
        if (mSurface != holder) {
            onSurfaceChange(mSurface, holder)
        }
        mSurface = holder
    }

    val display: Surface? get() {
        return mSurface
    }

    open fun setVolume(volume: Float) {
        this.volume = volume
    }

    var playerListener: OnBasePlayerListener? = null

    interface OnBasePlayerListener {
        fun onSizeChange(w: Int, h: Int)  //大小改变
        fun onVideoRotation(rotation: Int)
        fun onPrepared()  //准备完成
        fun onCompletion()  //播放完成回掉
        fun onError(code: Int): Boolean //播放发生错误
        fun onBuffStart()  //播放开始缓冲
        fun onBuffEnd()  //播放缓冲结束
    }

    fun attachTo(view: TextureView) {
        // Moving to another view drops the surface, calling onSurfaceChange(old, null) if one was
        // set.
        if (attachView != view) {
            setDisplay(null)
        }
        attachView = view
    }

    fun isAttach(view: TextureView): Boolean {
        // Compares by identity, not equality.
        return attachView === view
    }
}
