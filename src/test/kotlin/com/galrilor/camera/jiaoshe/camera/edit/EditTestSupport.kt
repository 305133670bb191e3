package com.galrilor.camera.jiaoshe.camera.edit

import android.app.AppOpsManager
import android.content.Intent
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Process
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media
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
import javax.imageio.ImageIO

/**
 * The device's picture store: MediaStore's images table (_id, _data, mime_type) over real files. A row
 * given by folder and name (RELATIVE_PATH, DISPLAY_NAME) gets its file there on shared storage.
 */
class PictureStore : ContentProvider() {
    private val rows = mutableListOf<Array<Any?>>()

    /** When set, the store takes no new row (insert gives null), as a full or failing store would. */
    var refuse = false

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(Media._ID, Media.DATA, Media.MIME_TYPE)).apply { rows.forEach { addRow(it) } }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (refuse) return null
        val data = values?.getAsString(Media.DATA) ?: File(Environment.getExternalStorageDirectory(),
            values?.getAsString(Media.RELATIVE_PATH) + "/" + values?.getAsString(Media.DISPLAY_NAME)).path
        rows.add(arrayOf(rows.size + 1L, data, values?.getAsString(Media.MIME_TYPE)))
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(rows[ContentUris.parseId(uri).toInt() - 1][1] as String)
        file.parentFile!!.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    /** Writes a w x h picture named [name] into DCIM/Camera and adds its row; returns its path. */
    fun add(name: String, w: Int, h: Int): String {
        val file = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/$name.png")
        file.parentFile!!.mkdirs()
        ImageIO.write(pattern(w, h), "png", file)
        insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(Media.DATA, file.path); put(Media.MIME_TYPE, "image/png") })
        return file.path
    }

    companion object {
        /** The store the last withPictures registered. */
        lateinit var current: PictureStore

        /** Registers the store with three pictures of different sizes; returns their paths, oldest first. */
        fun withPictures(): List<String> {
            val store = Robolectric.setupContentProvider(PictureStore::class.java, MediaStore.AUTHORITY)
            current = store
            return listOf(store.add("beach", 320, 240), store.add("tower", 240, 360), store.add("square", 300, 300))
        }

        /** A picture with detail: a colour gradient crossed by darker squares. */
        fun pattern(w: Int, h: Int) = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply {
            for (y in 0 until h) for (x in 0 until w) {
                val stripe = if ((x / 20 + y / 20) % 2 == 0) 0 else 60
                setRGB(x, y, ((40 + 180 * x / w - stripe).coerceAtLeast(0) shl 16) or ((60 + 150 * y / h) shl 8) or (200 - stripe))
            }
        }
    }
}

/** Runs the main looper until the condition holds, letting worker threads (network, Glide, Luban) finish. */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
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
