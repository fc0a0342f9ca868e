/*
 * A horizontal, vertically centered row that shows a voice clip's length and plays the clip from
 * the server when tapped. setVoiceData fills the length label and installs the click handler. The
 * click calls release on the shared AudioPlayer before opening the clip's URL.
 */
package com.evvivo.ds.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.evvivo.ds.R
import com.evvivo.ds.player.utils.AudioPlayer
import com.evvivo.ds.utils.Global

class AudioPlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {


    init {
        LayoutInflater.from(context).inflate(R.layout.audio_player_view, this, true)
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
    }

    /**
     * Call this after inflation. Each call replaces the click listener, so a tap plays the most
     * recently given media. duration is in seconds, as getLengthStr renders it.
     */
    fun setVoiceData(media: String?, duration: Int) {
        val voiceLengthTxv = findViewById<TextView>(R.id.voiceLengthTxv)
        voiceLengthTxv.text = getLengthStr(duration)

        setOnClickListener { startPlayVoice(media) }
    }

    private fun getLengthStr(time: Int): String {
        // From 60 seconds it shows minutes and seconds, e.g. 75 gives "语音 1'15''"; otherwise only
        // seconds.
        return if (time >= 60) "语音 ${time / 60}'${time % 60}''"
        else "语音 ${time % 60}''"
    }

    /**
     * A null id ignores the tap. The id becomes the answerId query of audioPlay on Global.server,
     * so id 42 gives server + "audioPlay?answerId=42".
     */
    private fun startPlayVoice(s: String?) {
        if (s == null) return
        AudioPlayer.INSTANCE.release()
        AudioPlayer.INSTANCE.openPlayer(context, Global.server + "audioPlay?answerId=" + s, null)
    }
}
