package com.evvivo.ds.views.phpto_view

import uk.co.senab.photoview.PhotoViewAttacher

/**
 * A tap on the photo, with the tap position in the view.
 */
interface OnViewTapListener : PhotoViewAttacher.OnViewTapListener
