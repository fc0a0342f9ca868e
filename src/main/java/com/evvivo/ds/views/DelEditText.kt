/*
 * A plain EditText; @JvmOverloads gives the three constructors layouts need, defaulting to the
 * platform edit-text style.
 */
package com.evvivo.ds.views

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class DelEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr)
