/*
 * Holds up to three callbacks for moving a view between small and full-screen hosts. Each register
 * call replaces the previous one in its slot; startFull runs the full-screen callback, cancelFull
 * runs the small-screen callback and then the cancel callback, and reset clears all three.
 * Triggers do nothing for an empty slot.
 */
package com.evvivo.ds.player.utils

import com.evvivo.ds.base.Log

object SurfaceSwitchHelp {

    @JvmStatic
    private var attachSmall: (() -> Unit)? = null

    @JvmStatic
    private var attachFull: (() -> Unit)? = null

    @JvmStatic
    private var fullCancelAction: (() -> Unit)? = null


    fun attachToSmall(action: () -> Unit) {
        Log("attachToSmall()")
        attachSmall = action
    }

    fun attachToFull(action: () -> Unit) {
        Log("attachToFull()")
        attachFull = action
    }

    fun fullCancel(action: () -> Unit) {
        Log("attachToFull()")
        fullCancelAction = action
    }


    fun cancelFull() {
        Log("cancelFull()")
        // Order matters: the view goes back to the small host before the cancel callback runs.
        attachSmall?.invoke()
        fullCancelAction?.invoke()
    }

    fun startFull() {
        Log("startFull()")
        attachFull?.invoke()
    }


    fun reset() {
        attachSmall = null
        fullCancelAction = null
        attachFull = null
    }
}
