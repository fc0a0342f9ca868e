/*
 * A TextureView that shows and drives a player shared through the activity's PlayerModel, passing
 * it this view's surface, volume and listener while the view holds it. startPlay resets the
 * per-source state and attaches the player. A background thread then stops the old source, and
 * after a one-second delay the new source starts. That start also begins a five-second position
 * poll and arms a 120-second timeout, which onPrepared or onError cancels. Player callbacks update
 * the inPlaying and isInLoading flags and pass events on to the IPlayerCall and PlayWatch. Size
 * changes fit the video into the parent, taking its rotation into account.
 */
package com.evvivo.ds.player.utils

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.evvivo.ds.base.BaseActivity
import com.evvivo.ds.base.Log
import com.evvivo.ds.player.PlayerModel
import kotlin.concurrent.thread
import kotlin.math.max

class PlaySwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int =
	0) : TextureView(context, attrs, defStyleAttr), IPlayer, BasePlayer.OnBasePlayerListener {
	private val mHandler = Handler()
	/**
	 * Created on first use, and the cast fails then if the context is not a BaseActivity. Because
	 * the manager is shared, most calls first check isAttach(this), so a view that has lost the
	 * player to another one leaves it alone.
	 */
	private val playerManager: BasePlayer by lazy {
		ViewModelProviders.of(context as BaseActivity).get(PlayerModel::class.java).getPlayManager()
	}
	private var playWatch: PlayWatch? = null
	private var inPlaying = false
	private var isInLoading = false
	private var playUrl: String? = null
	private var lastTruePosition: Long = 0
	private var curVolume = 1f
	private var livePlay = false
	private var iPlayerCall: IPlayerCall? = null
	
	// Polls the playback position every 5 seconds while the view is shown
	private val tickRun = object : Runnable {
		override fun run() {
			// Returning without reposting stops the poll loop until something posts tickRun
			// again.
			if (!isShown) {
				return
			}
			try {
				val curPosition: Long = if (playerManager.isAttach(this@PlaySwitchView))
					playerManager.getCurrentPosition() else 0
				// Positions of 100 or less are not stored, so lastTruePosition keeps the last
				// meaningful value, for example across a restart that reports 0.
				if (curPosition > 100) {
					lastTruePosition = curPosition
					playWatch?.playPosition = curPosition
				}
				if (inPlaying) {
					iPlayerCall?.onTimeTick()
				}
			} catch (e: Throwable) {
				e.printStackTrace()
			} finally {
				// The finally block reposts even after an exception, so polling keeps going as
				// long as the view is shown.
				mHandler.postDelayed(this, 5000)
			}
		}
	}
	
	/**
	 * Runs 120 s after the new source is started unless onPrepared or onError removes it first. It
	 * reports the timeout, then stops playback and drops the callback.
	 */
	private val timeOutRun = object : Runnable {
		override fun run() {
			iPlayerCall?.onPlayTimeout()
			resetPlay()
		}
	}
	
	init {
		surfaceTextureListener = object : SurfaceTextureListener {
			override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
			}
			
			override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
			}
			
			override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
				// Returning true lets the view release the SurfaceTexture itself.
				return true
			}
			
			// Gives the new surface to the player only if this view holds it. startPlay and
			// attachToPlay set the surface themselves when one already exists.
			override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
				if (playerManager.isAttach(this@PlaySwitchView))
					playerManager.setDisplay(Surface(surface))
			}
			
		}
	}
	
	override fun setIPlayer(iPlayerCall: IPlayerCall?) {
		this.iPlayerCall = iPlayerCall
	}
	
	override fun onBuffStart() {
		iPlayerCall?.onBuffStart()
		playWatch?.startBuff()
		isInLoading = true
		Log(this, "onBuffStart()")
	}
	
	override fun onBuffEnd() {
		iPlayerCall?.onBuffEnd()
		playWatch?.endBuff()
		isInLoading = false
		Log(this, "onBuffEnd()")
	}
	
	/**
	 * Returning true marks the error as handled. Clearing inPlaying also makes isInLoading() read
	 * false.
	 */
	override fun onError(code: Int): Boolean {
		mHandler.removeCallbacks(timeOutRun)
		inPlaying = false
		isInLoading = false
		iPlayerCall?.onError()
		return true
	}
	
	override fun onPrepared() {
		iPlayerCall?.onStartPlay()
		playWatch?.onPrepared(playerManager.getDuration())
		mHandler.removeCallbacks(timeOutRun)
		if (playerManager.isAttach(this))
			playerManager.setVolume(curVolume)
		isInLoading = false
	}
	
	override fun onCompletion() {
		inPlaying = false
		isInLoading = false
		iPlayerCall?.onPlayComplete()
	}
	
	override fun startPlay(url: String, live: Boolean, iPlayerCall: IPlayerCall?, isAudio: Boolean) {
		inPlaying = false
		playWatch = PlayWatch()
		playWatch?.isLiveSource = live
		playWatch?.playSource = url
		lastTruePosition = 0
		playUrl = url
		isInLoading = true
		Log(this, "PLAY = $url")
		livePlay = live
		this.iPlayerCall = iPlayerCall
		rotation = 0f
		
		playerManager.attachTo(this)
		inPlaying = true
		// Cancels any tick or timeout still pending from an earlier call.
		mHandler.removeCallbacksAndMessages(null)
		
		thread {
			// If another view took the player before this thread ran, the new source is not
			// started.
			if (!playerManager.isAttach(this))
				return@thread
			playerManager.stopPlay()
			mHandler.removeCallbacksAndMessages(null)
			
			// Give the stopped player a moment before starting the new source
			postDelayed({
				surfaceTexture?.also {
					playerManager.setDisplay(Surface(it))
				}
				playerManager.playerListener = this
				playerManager.setVolume(curVolume)
				
				playerManager.startPlay(context, url, isAudio = isAudio)
				
				mHandler.post(tickRun)
				mHandler.postDelayed(timeOutRun, 120000)
			}, 1000)
		}
		
	}
	
	override fun isPaused(): Boolean {
		return if (playerManager.isAttach(this)) playerManager.isPaused() else false
	}
	
	override fun isLive(): Boolean {
		return livePlay
	}
	
	override fun getMaxPosition(): Long {
		return if (playerManager.isAttach(this)) playerManager.getDuration() else 0
	}
	
	/**
	 * Reads the position twice: the stored value is clamped at 0, but the returned value is not.
	 */
	override fun getCurPosition(): Long {
		if (!playerManager.isAttach(this))
			return 0
		lastTruePosition = max(playerManager.getCurrentPosition(), 0L)
		return playerManager.getCurrentPosition()
	}
	
	override fun getLastTruePosition(): Long {
		return lastTruePosition
	}
	
	override fun isInPlaying(): Boolean {
		return (if (playerManager.isAttach(this)) playerManager.isPlaying() else false)
	}
	
	override fun isInLoading(): Boolean {
		// Loading counts only while a play is in progress, so a flag left set after completion or
		// reset reads false.
		return inPlaying && this.isInLoading
	}
	
	override fun pausePlay() {
		if (playerManager.isAttach(this)) {
			playerManager.pausePlay()
		}
	}
	
	override fun restartPlay() {
		if (playerManager.isAttach(this))
			playerManager.restartPlay()
	}
	
	override fun resetPlay() {
		inPlaying = false
		playWatch = null
		iPlayerCall = null
		if (playerManager.isAttach(this)) {
			playerManager.stopPlay()
		}
	}
	
	override fun releasePlay() {
		inPlaying = false
		playWatch = null
		iPlayerCall = null
		release()
	}
	
	override fun seekTo(time: Long) {
		// Buffering is reported before the seek, even when this view does not hold the player.
		iPlayerCall?.onBuffStart()
		if (playerManager.isAttach(this))
			playerManager.seekTo(time)
	}
	
	/**
	 * Hands the stats over once; later calls return null until startPlay creates a new PlayWatch.
	 */
	override fun getPlayWatch(): PlayWatch? {
		val ret = playWatch
		playWatch = null
		return ret
	}
	
	override fun onVideoRotation(rotation: Int) {
		setRotation(rotation.toFloat())
		resetSize()
	}
	
	private fun release() {
		mHandler.removeCallbacksAndMessages(null)
		if (playerManager.isAttach(this)) {
			playerManager.releaseAll()
		}
	}
	
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
	}
	
	override fun setVolume(volume: Float) {
		curVolume = volume
		if (playerManager.isAttach(this)) {
			playerManager.setVolume(volume)
		}
	}
	
	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		resetSize()
	}
	
	override fun resetSize() {
		onSizeChange(playerManager.videoWidth, playerManager.videoHeight)
	}
	
	/**
	 * Fits the video inside the parent. For example, a 1920x1080 video in a 1000x1000 parent has a
	 * ratio of 1.78, which is above 1, so it gets width 1000 and height 1000*1080/1920 = 562.
	 */
	override fun onSizeChange(w: Int, h: Int) {
		val parent = parent as ViewGroup?
		if (parent == null)
			return
		
		var parentw = parent.width
		var parenth = parent.height
		Log(this, "onSizeChange ${parent.width} ${parent.height}      $w  $h")
		
		// At 90 or 270 degrees the view is drawn rotated, so the parent's width and height are
		// swapped before fitting.
		if (playerManager.videoRotation % 180 != 0f) {
			val temp = parentw
			parentw = parenth
			parenth = temp
		}
		
		val params = layoutParams
		// If any size is unknown, the view falls back to filling the parent.
		if (w <= 0 || h <= 0 || parentw <= 0 || parenth <= 0) {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT
			params.height = ViewGroup.LayoutParams.MATCH_PARENT
		} else {
			if (w.toFloat() / h > parentw.toFloat() / parenth) {
				params.width = parentw
				params.height = parentw * h / w
			} else {
				params.width = parenth * w / h
				params.height = parenth
			}
		}
		
		layoutParams = params
		postInvalidate()
	}
	
	/**
	 * Takes over a player that is already running. It clears the old display and sets this view's
	 * surface on a later post, once surfaceTexture may exist. It also adopts the player's
	 * rotation, and no timeout is armed.
	 */
	fun attachToPlay() {
		playUrl = playerManager.playUrl
		playerManager.setDisplay(null)
		post {
			surfaceTexture?.also {
				playerManager.setDisplay(Surface(it))
			}
		}
		playerManager.playerListener = this
		playerManager.attachTo(this)
		playerManager.setVolume(curVolume)
		mHandler.post(tickRun)
		rotation = playerManager.videoRotation
	}
}
