/*
 * Tracks timing and traffic figures for one playback session, all on a monotonic millisecond
 * clock. Construction stamps the start time and the device's received-byte count; onPrepared
 * records when preparation finished and the duration; startBuff and endBuff must come in pairs to
 * add one stall to the count and total. The getters turn these stamps into seconds or KB/s at the
 * moment they are called. Counters are cleared only in init, so a new session needs a new
 * instance.
 */
package com.evvivo.ds.player.utils

import android.net.TrafficStats

class PlayWatch {

    /**
     * 播放是否prepare过
     */
    var hasOnPrepare = false

    /**
     * 播放总时长
     */
    var playDuration: Long = 0

    /**
     * 当前已经播放到的位置时间
     */
    var playPosition: Long = 0

    /**
     * 加载次数
     */
    var buffTimes: Int = 0
        private set

    /**
     * 加载开始时的时间标记
     */
    private var buffStartTag: Long = -1

    /**
     * 播放开始标记 （指执行播放操作）
     */
    var playStartTime: Long = 0

    /**
     * 加载时长
     */
    private var buffSumTime: Long = 0

    /**
     * prepare完成时的时间标记
     */
    var playPrepareTime: Long = 0


    var isLiveSource = false

    var playSource: String? = null






    var startNetSize: Long = 0

    init {
        // Sets the speed baseline at construction, so getSpeed and getPlayAllTime measure from
        // object creation.
        resetPlayTag()
    }


    private fun resetPlayTag() {
        hasOnPrepare = false
        playDuration = 0
        playPosition = 0
        buffTimes = 0
        playPrepareTime = 0
        buffStartTag = -1
        buffSumTime = 0

        //速度相关
        playStartTime = elapsedMillis()
        startNetSize = TrafficStats.getTotalRxBytes()
    }

    fun onPrepared(duration: Long) {
        hasOnPrepare = true
        playPrepareTime = elapsedMillis()
        playDuration = duration
    }

    /**
     * A second call before endBuff overwrites the stamp, so only the later stall start counts.
     */
    fun startBuff() {
        buffStartTag = elapsedMillis()
    }

    fun endBuff() {
        // Ignores endBuff without a matching startBuff; a stall still open is counted neither in
        // buffTimes nor in the total.
        if (buffStartTag <= 0) return
        buffSumTime += elapsedMillis() - buffStartTag
        buffTimes++
        buffStartTag = -1
    }


    fun getBuffSumTime(): Float {
        return buffSumTime.toFloat() / 1000
    }


    /**
     * Average over the whole session: 2,048,000 bytes in 2000 ms gives 2048000*1000/(2000*1024) =
     * 1000.0 KB/s. The byte count is device-wide, not only this player's.
     */
    fun getSpeed(): String {
        val interval = elapsedMillis() - playStartTime
        val byteSize = TrafficStats.getTotalRxBytes() - startNetSize
        if (interval <= 0) return "0 KB/s"
        val kbps = (byteSize * 1000).toFloat() / (interval * 1024f)
        return "$kbps KB/s"
    }


    fun getPlayAllTime(): Float {
        return (elapsedMillis() - playStartTime).toFloat() / 1000
    }


    fun getPrepareDiff(): Float {
        // Gives 0 until onPrepared has stamped a time.
        if (playPrepareTime <= 0) return 0f
        return (elapsedMillis() - playPrepareTime).toFloat() / 1000
    }



    /**
     * Milliseconds from the monotonic clock, so every "/ 1000" above yields seconds.
     */
    private fun elapsedMillis(): Long {
        return System.nanoTime() / 1000000
    }



}
