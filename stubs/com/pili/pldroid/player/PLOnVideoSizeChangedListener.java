// Stand-in for the PLDroid player (not served): a listener of PLMediaPlayer.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
