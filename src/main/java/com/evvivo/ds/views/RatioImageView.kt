/*
 * An ImageView whose height follows its width by a ratio, read from the RatioImageView styleable
 * or set later through the ratio property. Measuring uses that ratio when it is positive and
 * otherwise falls back to ImageView's own measuring.
 */
package com.evvivo.ds.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.evvivo.ds.R
import kotlin.math.roundToInt

class RatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr) {

    /**
     * Read at each measure pass; 0 means there is no fixed ratio.
     */
    var ratio: Float = 0f

    init {
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView)
        try {
            // Index 0 is the first attribute of the RatioImageView styleable. A missing attribute
            // leaves 0, which turns the ratio off.
            ratio = obtainStyledAttributes.getFloat(0, 0f)
        } catch (e: Exception) {
        }
        // The typed array is recycled once the ratio has been read.
        obtainStyledAttributes.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is width × ratio rounded to the nearest pixel, e.g. 400 × 0.5 = 200. A ratio of 0
        // or below uses normal measuring.
        if (ratio > 0.00f)
            setMeasuredDimension(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                    (MeasureSpec.getSize(widthMeasureSpec) * ratio).roundToInt(),
                    MeasureSpec.EXACTLY
                )
            )
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
