/*
 * Builds the mark selection dialog on the first click only, passing curMode as it is at that
 * moment and attaching MarkModeListener, then reshows that same dialog on later clicks.
 */
package com.galrilor.camera.jiaoshe.camera

import com.galrilor.camera.jiaoshe.camera.dialog.Mark2Dialog

/**
 * 打开标签选择
 */
internal class MarkDialogClick(private val activity:HomeCamera2Activity) : () -> Unit{
    override fun invoke() {
        if (activity.sheetDialog == null) {
            activity.sheetDialog = Mark2Dialog(
                activity,
                activity.curMode
            )
            activity.sheetDialog?.setOnSelectModeListener(MarkModeListener(activity))
        }
        activity.sheetDialog?.show()
    }
}
