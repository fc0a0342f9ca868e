/*
 * A vertical, centered tab with an image above a label, inflated from tab_view by every
 * constructor. Setters fill the image and the label. setSelected passes the selected state down to
 * both children so each can show it.
 */
package com.evvivo.ds.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evvivo.ds.R

class TabView : LinearLayout {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.tab_view, this, true)
        // The tap sound is turned off for this tab.
        this.isSoundEffectsEnabled = false
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    /**
     * The lookups are null-safe, so a call is ignored if the layout lacks the view.
     */
    fun setImage(res: Int) {
        findViewById<ImageView>(R.id.img)?.setImageResource(res)
    }

    fun setText(str: String) {
        findViewById<TextView>(R.id.txv)?.text = str
    }

    /**
     * res is a string resource id, unlike the drawable id that setImage takes.
     */
    fun setText(res: Int) {
        findViewById<TextView>(R.id.txv)?.setText(res)
    }

    /**
     * Overrides without calling super, so only the image and label change state while the tab
     * keeps its own earlier selected state.
     */
    override fun setSelected(selected: Boolean) {
        findViewById<ImageView>(R.id.img)?.isSelected = selected
        findViewById<TextView>(R.id.txv)?.isSelected = selected
    }
}
