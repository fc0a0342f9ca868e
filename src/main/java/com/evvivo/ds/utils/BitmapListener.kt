/*
 * No-op callbacks for BitmapHelp.loadingImage; override onSuccess or onError as needed.
 */
package com.evvivo.ds.utils

import android.graphics.Bitmap

open class BitmapListener {
    open fun onSuccess(url: String?, bitmap: Bitmap) {

    }

    open fun onError(url: String?) {

    }
}
