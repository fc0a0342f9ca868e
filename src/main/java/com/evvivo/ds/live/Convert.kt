/*
 * Exposes the shared toJson helper as a static method for Java callers.
 */
package com.evvivo.ds.live

import kotlin.jvm.JvmStatic

object Convert {
    @JvmStatic
    fun toJson(imBean: Any?): String {
        return com.evvivo.ds.base.toJson(imBean)
    }
}
