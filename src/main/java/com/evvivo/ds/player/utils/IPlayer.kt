/*
 * Controls playback at a higher level: starting a URL as live or audio with an optional
 * IPlayerCall for events, pausing, resuming, seeking, resetting and releasing. Callers can query
 * position, loading, playing and paused state. setIPlayer, setVolume and resetSize default to
 * doing nothing.
 */
package com.evvivo.ds.player.utils

interface IPlayer {
    /**
     * 开始播放一个视频
     */
    fun startPlay(
        url: String,
        live: Boolean = false,
        iPlayerCall: IPlayerCall? = null,
        isAudio: Boolean = false
    )

    /**
     * 恢复播放
     */
    fun restartPlay()

    /**
     * 暂停播放
     */
    fun pausePlay()

    /**
     * 释放播放
     */
    fun releasePlay()

    fun resetPlay()

    /**
     *  跳转到某个时间播放
     */
    fun seekTo(time: Long)

    fun setIPlayer(iPlayerCall: IPlayerCall?) {

    }

    fun getPlayWatch(): PlayWatch?

    fun setVolume(volume: Float) {
    }

    fun isLive(): Boolean //是否直播源

    /**
     * 重置尺寸
     */
    fun resetSize() {

    }

    fun getMaxPosition(): Long //最大的播放位置

    fun getCurPosition(): Long //当前播放位置

    //上一次调用seek传进去的position
    fun getLastTruePosition(): Long

    fun isInLoading(): Boolean

    fun isInPlaying(): Boolean

    //是否处于暂停状态，播放中为false
    fun isPaused(): Boolean
}
