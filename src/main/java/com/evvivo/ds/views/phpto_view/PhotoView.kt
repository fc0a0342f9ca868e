package com.evvivo.ds.views.phpto_view

import android.content.Context
import android.util.AttributeSet

/**
 * The zoomable image view of the served PhotoView library.
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    uk.co.senab.photoview.PhotoView(context, attrs)
