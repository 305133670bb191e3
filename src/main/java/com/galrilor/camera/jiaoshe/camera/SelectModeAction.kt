/*
 * Applies the chosen mark: stores it as curMode, redraws the mark, then dismisses the shared sheet
 * dialog.
 */
package com.galrilor.camera.jiaoshe.camera

import com.galrilor.camera.jiaoshe.camera.bean.MarkMode

internal class SelectModeAction(
    private val activity: HomeCamera2Activity,
    private val mode: MarkMode
) : () -> Unit {
    override fun invoke() {
            activity.curMode = mode
            activity.refreshMark()
            activity.sheetDialog?.dismiss()
    }

}
