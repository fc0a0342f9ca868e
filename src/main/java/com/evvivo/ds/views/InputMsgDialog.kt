/*
 * A full-screen input dialog that passes the trimmed text to an optional callback when the confirm
 * button is pressed. onCreate sets the layout, and show() then stretches the window to fill the
 * screen, anchored at the bottom, with no decor padding.
 */
package com.evvivo.ds.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.evvivo.ds.R

class InputMsgDialog(context: Context, private val sendCall: ((msg: String) -> Unit)? = null) :
    Dialog(context, R.style.FullscreenInputStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_msg)

        // Confirm always dismisses the dialog, even when the text is empty; in that case the
        // callback receives an empty string.
        findViewById<TextView>(R.id.confrim_btn).setOnClickListener {
            val txt = findViewById<EditText>(R.id.input_message).text.toString().trim()
            sendCall?.invoke(txt)
            dismiss()
        }
        // Tapping the root layout closes the dialog without calling sendCall.
        findViewById<RelativeLayout>(R.id.rootLay).setOnClickListener { dismiss() }
    }

    /**
     * The layout is adjusted after super.show(). The attribute object is edited and then written
     * back through window.attributes so the changes take effect.
     */
    override fun show() {
        super.show()
        val lp = window?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT//宽高可设置具体大小
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes = lp

    }
}
