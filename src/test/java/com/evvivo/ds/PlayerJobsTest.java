/*
 * Plays videos through the player activity on Robolectric's shadow MediaPlayer. Each source is
 * first registered with a duration and a preparation delay, and the surface is made available by
 * hand. The test then follows play, pause, resume and the close at the end of the clip.
 */
package com.evvivo.ds;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.evvivo.ds.app.VideoPlayerActivity;
import com.evvivo.ds.player.PlayerModel;
import com.evvivo.ds.player.utils.BasePlayer;
import com.evvivo.ds.player.utils.PlaySwitchView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video player, played through PLDPlayerManager on Android's MediaPlayer. */
public class PlayerJobsTest extends AppTestBase {

    @Test
    public void playerPlaysToTheEndAndCloses() {
        String url = api.base() + "files/k1c2.mp4";
        // Registers 3000 ms of media that takes 100 ms to prepare for this exact URL, so the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url), null),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        VideoPlayerActivity player = start(VideoPlayerActivity.class, new Intent().putExtra("URL", url).putExtra("TITLE", "第一课"));
        PlaySwitchView view = player.findViewById(R.id.mediaPlayView);
        // No real surface appears under Robolectric, so the listener is called directly before
        // playback is awaited.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        waitFor(() -> view.isInPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());
        view.performClick();
        assertTrue(visible(player, R.id.playSeekProgressPop));
        player.findViewById(R.id.playIconImg).performClick();
        assertTrue(view.isPaused());
        // The second press resumes; the clip runs its 3000 ms to the end, which closes the player
        // with a toast.
        player.findViewById(R.id.playIconImg).performClick();
        waitFor(() -> player.isFinishing());
        assertEquals("播放完成！", toast());

        // A pause asked for while the source prepares holds once it is ready, until play is pressed.
        String slow = api.base() + "files/k2c1.mp4";
        // Preparing takes 1000 ms here, so the pause below lands mid-preparation; waiting for the
        // manager's URL ensures preparation has begun.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(slow), null),
                new ShadowMediaPlayer.MediaInfo(3000, 1000));
        VideoPlayerActivity held = start(VideoPlayerActivity.class, new Intent().putExtra("URL", slow));
        PlaySwitchView heldView = held.findViewById(R.id.mediaPlayView);
        heldView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        BasePlayer manager = ViewModelProviders.of(held).get(PlayerModel.class).getPlayManager();
        waitFor(() -> slow.equals(manager.getPlayUrl()));
        heldView.pausePlay();
        // 1500 ms outlasts the 1000 ms preparation, yet the player must stay paused at position 0
        // until restartPlay.
        idleFor(1500);
        assertTrue(heldView.isInPlaying() && heldView.isPaused());
        assertEquals(0, heldView.getCurPosition());
        heldView.restartPlay();
        waitFor(() -> held.isFinishing());

        VideoPlayerActivity noUrl = start(VideoPlayerActivity.class, new Intent());
        assertTrue(noUrl.isFinishing());
        assertEquals("播放地址为空！", toast());
    }
}
