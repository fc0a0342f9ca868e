/*
 * Docks a dialog to one edge of the screen at full width, at the bottom unless another gravity is
 * passed. On back press it first hides the soft keyboard if an EditText has focus, then lets the
 * normal back handling run.
 */
package com.evvivo.ds.base

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

open class BaseDialog : Dialog {

    constructor(context: Context, themeResId: Int, gravity: Int = Gravity.BOTTOM) : super(
        context,
        themeResId
    ) {
        val window = this.window
        window.setGravity(gravity)
        // Zeroing the decor padding lets the content reach the screen edges, so MATCH_PARENT below
        // really spans the full width.
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp?.y = 0
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    override fun onBackPressed() {
        try {
            val focusView = currentFocus
            // The focused view's window token tells the input method which window's keyboard to
            // hide.
            if (focusView != null && focusView is EditText) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                if (imm is InputMethodManager) {
                    imm.hideSoftInputFromWindow(
                        focusView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            }
        } catch (e: Exception) {
        }
        // Runs whether or not hiding the keyboard worked, because any exception above is
        // swallowed.
        super.onBackPressed()
    }
}
