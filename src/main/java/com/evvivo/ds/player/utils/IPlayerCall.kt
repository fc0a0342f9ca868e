/*
 * Receives playback events; only onTimeTick has a default, empty body.
 */
package com.evvivo.ds.player.utils

interface IPlayerCall {
    fun onStartPlay()   //开始播放

    fun onPlayComplete() //播放完成

    fun onError()  //播放发生错误

    fun onBuffStart()

    fun onBuffEnd()

    fun onTimeTick() {}

    //播放超时
    fun onPlayTimeout()
}
