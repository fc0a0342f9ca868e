/*
 * Holds one lazily created PLDPlayerManager per ViewModel, shared by every getPlayManager caller
 * until releasePlay.
 */
package com.evvivo.ds.player

import androidx.lifecycle.ViewModel
import com.evvivo.ds.player.utils.BasePlayer
import com.evvivo.ds.player.utils.PLDPlayerManager

//播放器M
class PlayerModel : ViewModel() {
    private var playManager: BasePlayer? = null

    fun getPlayManager(): BasePlayer {
        synchronized(this) {
            var mPlayManager = playManager
            if (mPlayManager == null) {
                mPlayManager = PLDPlayerManager()
                playManager = mPlayManager
            }
            return mPlayManager
        }
    }

    /**
     * The field is not cleared, so getPlayManager returns this same released instance afterward.
     */
    fun releasePlay() {
        playManager?.releaseAll()
    }

}
