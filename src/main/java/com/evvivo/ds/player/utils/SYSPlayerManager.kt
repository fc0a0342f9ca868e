/*
 * Drives an Android MediaPlayer behind BasePlayer through a shared lazy singleton. openPlayer
 * builds a new player, wires listeners that update mCurrentState and mTargetState and forward
 * events to playerListener, then sets source and surface and starts async preparation. Control
 * calls touch the MediaPlayer only when isPlaying() holds; otherwise they just record the target
 * state or seek position, which the prepared callback applies. releasePlayer detaches every
 * listener before reset and release and drops the reference.
 */
package com.evvivo.ds.player.utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import com.evvivo.ds.base.Log

class SYSPlayerManager : BasePlayer() {

    companion object {
        /**
         * SYNCHRONIZED lazy creates exactly one instance even if first accessed from several
         * threads.
         */
        val INSTANCE: SYSPlayerManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SYSPlayerManager() }
    }

    /**
     * Null before openPlayer and after releasePlayer; every call goes through ?., so those cases
     * are no-ops.
     */
    private var mMediaPlayer: MediaPlayer? = null

    /**
     * seek记录
     */
    private var mSeekWhenPrepared: Long = 0


    override fun openPlayer(context: Context, url: String?, header: Map<String, String>?) {
        try {
            Log("开始播放：$url")
            mMediaPlayer = MediaPlayer()


            mMediaPlayer?.setOnPreparedListener {
                mCurrentState = STATE_PREPARED

                Log("OnPreparedListener()   ${mVideoWidth} ------------ ${mVideoHeight}")


                // seekTo stores its argument back into mSeekWhenPrepared, so the clear on the next
                // line must come after it.
                if (mSeekWhenPrepared != 0L)
                    seekTo(mSeekWhenPrepared)

                mSeekWhenPrepared = 0

                // A newly created player has default volume, so the stored volume is applied
                // before playback starts. A pause asked for while preparing holds.
                mMediaPlayer?.setVolume(volume, volume)
                // If pausePlay ran during preparation the target is PAUSED and playback is not
                // started.
                if (mTargetState != STATE_PAUSED) start()

                playerListener?.onPrepared()
            }



            mMediaPlayer?.setOnVideoSizeChangedListener { _, width, height ->
                Log("OnVideoSizeChangedListener()   ${width} ------------ ${height}")
                mVideoWidth = width
                mVideoHeight = height

                playerListener?.onSizeChange(width,height)
            }

            mDuration = -1

            mMediaPlayer?.setOnCompletionListener {
                mCurrentState = STATE_PLAYBACK_COMPLETED

                mTargetState = STATE_PLAYBACK_COMPLETED


                playerListener?.onCompletion()
            }
            mMediaPlayer?.setOnErrorListener { _, what, _ ->
                mCurrentState = STATE_ERROR

                mTargetState = STATE_ERROR


                playerListener?.onError(what)
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true

            }


            mMediaPlayer?.setOnInfoListener { _, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log("MEDIA_INFO_BUFFERING_START")
                    playerListener?.onBuffStart()
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Log("MEDIA_INFO_BUFFERING_END")
                    playerListener?.onBuffEnd()
                }
                // Every info code is consumed; only buffering start and end are forwarded.
                return@setOnInfoListener true
            }





            mMediaPlayer?.setDataSource(context, Uri.parse(url), header)


            mMediaPlayer?.setSurface(display)//设置surface的方式和Render


            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)

            mMediaPlayer?.setScreenOnWhilePlaying(true)

            mMediaPlayer?.prepareAsync()
            // Preparation finishes later in OnPreparedListener; until then the state stays
            // PREPARING.
            mCurrentState = STATE_PREPARING

        } catch (ex: Exception) {
            Log("Unable to open content: $playUrl", ex)
            mCurrentState = STATE_ERROR
            mTargetState = STATE_ERROR
            playerListener?.onError(0)
        }


    }

    override fun releasePlayer() {
        mSeekWhenPrepared = 0
        // Listeners are cleared first so reset and release cannot fire callbacks into the next
        // session's state.
        mMediaPlayer?.apply {
            setOnCompletionListener(null)
            setOnErrorListener(null)
            setOnInfoListener(null)
            setOnPreparedListener(null)
            setOnVideoSizeChangedListener(null)

            try {
                reset()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Separate try blocks, so release still runs when reset throws.
            try {
                release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mMediaPlayer = null
    }

    /**
     * True as soon as a player object exists, including while preparing, paused or after an error.
     */
    override fun isMediaPlaying() = mMediaPlayer!=null


    override fun pausePlay() {
        super.pausePlay()

        if (isPlaying()) {
            mMediaPlayer?.apply {
                if (isPlaying()) {
                    pause()
                    mCurrentState = STATE_PAUSED
                }
            }

        }
        // Set even when nothing was paused, so a later onPrepared will not start playback.
        mTargetState = STATE_PAUSED
    }

    override fun restartPlay() {
        super.restartPlay()
        if (isPlaying()) {
            mMediaPlayer?.start()
            mCurrentState = STATE_PLAYING

        }

        mTargetState = STATE_PLAYING
    }

    /**
     * The position is always stored, so a seek before preparation is replayed in onPrepared; toInt
     * wraps values beyond Int range.
     */
    override fun seekTo(ms: Long) {
        Log("seekTo ${ms}")
        if (isPlaying()) {
            mMediaPlayer?.seekTo(ms.toInt())
        }
        mSeekWhenPrepared = ms
    }


    /**
     * Returns 0 whenever isPlaying() is false, not the last known duration.
     */
    override fun getDuration() :Long {
        return if (isPlaying())
            mMediaPlayer?.duration?.toLong() ?: 0
        else
            0
    }

    override fun getCurrentPosition() : Long {
        return if (isPlaying())
            mMediaPlayer?.currentPosition?.toLong() ?: 0
        else
            0
    }

    /**
     * onPrepared reapplies the inherited volume, so a volume set before openPlayer still reaches
     * the new player.
     */
    override fun setVolume(volume: Float) {
        super.setVolume(volume)
        mMediaPlayer?.setVolume(volume, volume)
    }



    override fun onSurfaceChange(oldSurface: Surface?, newSurface: Surface?) {
        try {
            mMediaPlayer?.setSurface(newSurface)//设置surface的方式和Render
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called only from the prepared callback; the target becomes PLAYING even if the player is not
     * started.
     */
    private fun start() {
        if (isPlaying()) {
            mMediaPlayer?.start()
            mCurrentState = STATE_PLAYING
        }

        mTargetState = STATE_PLAYING
    }

}
