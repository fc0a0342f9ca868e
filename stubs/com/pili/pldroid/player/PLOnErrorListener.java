// Stand-in for the PLDroid player (not served): a listener of PLMediaPlayer.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
