package com.galrilor.camera.jiaoshe.camera.edit

import android.app.AppOpsManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.RecyclerView
import com.galrilor.camera.jiaoshe.R
import com.galrilor.camera.jiaoshe.camera.SelectPictureBaseVMActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Runs the main looper until the condition holds, letting worker threads (network, Glide, Luban, CameraX) finish; [step] of the device's time passes each round. */
fun idleUntil(timeoutMs: Long = 10_000, step: Duration = Duration.ZERO, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** The pictures saved into the album folder (root/app_name). */
fun albumFiles(): List<File> =
    File(Environment.getExternalStorageDirectory(), "拍照相机").listFiles()?.sortedBy { it.lastModified() } ?: emptyList()

fun readImage(file: File): BufferedImage = ImageIO.read(file)

/** Shared storage and the app's uid as on a device (Environment.isExternalStorageManager looks both up). */
fun ownUid() {
    ShadowEnvironment.addExternalDir("emulated")
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setPackagesForUid(app.applicationInfo.uid, app.packageName)
    shadowOf(app.packageManager).setPackagesForUid(Process.myUid(), app.packageName)
}

/** All-files access as the system settings hold it (the app-op that isExternalStorageManager reads). */
fun allFilesAccess(granted: Boolean) {
    ownUid()
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
        app.applicationInfo.uid, app.packageName, if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
}

/** Measures and lays the view out again at its size, as the next frame would after a change. */
fun relayout(view: View) {
    view.measure(MeasureSpec.makeMeasureSpec(view.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(view.height, MeasureSpec.EXACTLY))
    view.layout(view.left, view.top, view.right, view.bottom)
}

/** Opens the picker with the type, picks the newest picture, confirms with ✓ and returns what it starts. */
fun pickNewest(type: Int): Intent {
    val picker = Robolectric.buildActivity(SelectPictureBaseVMActivity::class.java, Intent().putExtra("type", type)).setup().get()
    val grid = picker.findViewById<RecyclerView>(R.id.camera_rv)
    idleUntil { grid.findViewHolderForAdapterPosition(1) != null }
    grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.camera_iv_choose_pic).performClick()
    picker.findViewById<View>(R.id.camera_tv_sure).performClick()
    return shadowOf(picker).nextStartedActivity
}
