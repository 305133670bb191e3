package com.galrilor.camera.jiaoshe.wish.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * The tag dialog's input field (dialog_wish_add_tag): a plain EditText.
 */
class MyEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr)
