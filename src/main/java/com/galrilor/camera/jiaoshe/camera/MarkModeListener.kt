/*
 * Handles picks from the mark dialog: a chosen mode is applied through loadInter with
 * SelectModeAction, while removal clears curMode and empties the mark container without dismissing
 * the dialog.
 */
package com.galrilor.camera.jiaoshe.camera

import android.widget.FrameLayout
import com.galrilor.camera.jiaoshe.camera.bean.MarkMode
import com.galrilor.camera.jiaoshe.camera.dialog.Mark2Dialog
import com.galrilor.camera.jiaoshe.ext.loadInter

//照片标签点击监听
internal class MarkModeListener(
    private val activity: HomeCamera2Activity
) : Mark2Dialog.OnSelectModeListener {
    override fun onSelectMode(mode: MarkMode) {
        activity.loadInter(SelectModeAction(activity,mode))
    }

    override fun onRemoveMode() {
        activity.curMode = null
        activity.findViewById<FrameLayout>(R.id.camera_home_camera_mark).removeAllViews()
    }

}
