package com.galrilor.camera.jiaoshe.dustbin.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * The paper's text field (dialog_add_dustbin, dialog_dustbin_detail): a plain EditText.
 */
class MyEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr)
