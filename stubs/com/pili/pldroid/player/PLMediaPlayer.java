// Stand-in for the PLDroid player (not served): hands every call on to android.media.MediaPlayer.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

public class PLMediaPlayer {
    private final Context context;
    private final MediaPlayer player = new MediaPlayer();

    /**
     * The options are ignored here, while the PLDroid player applies them to how it sets up
     * playback.
     */
    public PLMediaPlayer(Context context, AVOptions options) {
        this.context = context;
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
        // The prepared time is always passed as 0 here, while PLDroid passes how long preparing
        // took.
        player.setOnPreparedListener(l == null ? null : mp -> l.onPrepared(0));
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) {
        player.setOnVideoSizeChangedListener(l == null ? null : (mp, w, h) -> l.onVideoSizeChanged(w, h));
    }

    public void setOnCompletionListener(PLOnCompletionListener l) {
        player.setOnCompletionListener(l == null ? null : mp -> l.onCompletion());
    }

    public void setOnErrorListener(PLOnErrorListener l) {
        player.setOnErrorListener(l == null ? null : (mp, what, extra) -> l.onError(what));
    }

    public void setOnInfoListener(PLOnInfoListener l) {
        player.setOnInfoListener(l == null ? null : (mp, what, extra) -> {
            l.onInfo(what, extra);
            return true;
        });
    }

    public void setDataSource(String url, Map<String, String> headers) throws IOException {
        player.setDataSource(context, Uri.parse(url), headers);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setScreenOnWhilePlaying(boolean on) {
        player.setScreenOnWhilePlaying(on);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(long ms) {
        player.seekTo((int) ms);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void release() {
        player.release();
    }
}
