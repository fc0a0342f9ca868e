/*
 * Plays one audio URL through a single Android MediaPlayer, reached through a lazily created
 * shared instance. openPlayer releases any previous player and builds a new one with its
 * listeners. It then sets the data source with the request headers and prepares it asynchronously,
 * so playback begins in the prepared callback. release frees the current player and ignores any
 * exception it throws.
 */
package com.evvivo.ds.player.utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import com.evvivo.ds.base.Log
import kotlin.LazyThreadSafetyMode

class AudioPlayer {
    companion object {
        /**
         * Built on first access; the synchronized lazy mode makes concurrent first callers share
         * one instance.
         */
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AudioPlayer()
        }
    }

    var mMediaPlayer: MediaPlayer? = null

    fun openPlayer(
        context: Context,
        url: String?,
        header: Map<String, String>?
    ) {
        // Frees the previous native player so at most one is held by this object.
        release()
        try {
            Log(this, "开始播放：$url")
            mMediaPlayer = MediaPlayer()
            // prepareAsync returns before the stream is ready, so start must wait for this
            // callback.
            mMediaPlayer?.setOnPreparedListener {
                it.start()
            }
            mMediaPlayer?.setOnCompletionListener {
            }
            // Returning true marks the error handled, so MediaPlayer does not go on to call the
            // completion listener.
            mMediaPlayer?.setOnErrorListener { _, _, _ ->
                return@setOnErrorListener true
            }
            mMediaPlayer?.setOnInfoListener { _, what, _ ->
                if (what >= 700) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        Log(this, "MEDIA_INFO_BUFFERING_START")
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        Log(this, "MEDIA_INFO_BUFFERING_END")
                    }
                }
                return@setOnInfoListener true
            }
            mMediaPlayer?.setDataSource(context, Uri.parse(url), header)
            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mMediaPlayer?.prepareAsync()
        } catch (ex: Exception) {
            Log(this, "Unable to open content:$url", ex)
            ex.printStackTrace()
            // The half set-up player is not kept.
            release()
            mMediaPlayer = null
        }
    }

    fun release() {
        try {
            mMediaPlayer?.release()
        } catch (ex: java.lang.Exception) {
        }
    }

}
