package com.evvivo.ds.utils

import android.content.Context
import android.os.Looper
import com.bumptech.glide.Glide
import java.io.File
import java.math.BigDecimal
import kotlin.concurrent.thread

/**
 * Size and clearing of Glide's image caches.
 */
class GlideCacheUtil private constructor() {
    companion object {
        private val INSTANCE by lazy { GlideCacheUtil() }

        fun getInstance(): GlideCacheUtil = INSTANCE
    }

    /** The disk cache size as text, e.g. "0KB", "12.5KB", "3.2MB". */
    fun getCacheSize(context: Context): String =
        getFormatSize(sizeOf(Glide.getPhotoCacheDir(context)))

    /** Clears the memory cache now and the disk cache off the main thread. */
    fun clearImageAllCache(context: Context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory()
            thread { Glide.get(context).clearDiskCache() }
        } else {
            Glide.get(context).clearDiskCache()
        }
    }

    private fun sizeOf(file: File?): Long = when {
        file == null || !file.exists() -> 0L
        file.isDirectory -> file.listFiles()?.sumOf { sizeOf(it) } ?: 0L
        else -> file.length()
    }

    private fun getFormatSize(size: Long): String {
        var value = size / 1024.0
        var unit = 0
        while (value >= 1024 && unit < 2) {
            value /= 1024
            unit++
        }
        return BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() +
            arrayOf("KB", "MB", "GB")[unit]
    }
}
