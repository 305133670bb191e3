package com.galrilor.camera.jiaoshe.camera.edit

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The device's picture store for the tests: MediaStore's images table as rows of
 * (_id, _data, mime_type, width, height), read and written through the ContentResolver like
 * the real provider; the pictures are real files under the external storage directory.
 */
class PictureStore : ContentProvider() {
    private val rows = mutableListOf<Array<Any?>>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(COLUMNS).apply { rows.forEach { addRow(it) } }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = rows.size + 1L
        rows.add(arrayOf(id, values?.getAsString(MediaStore.Images.Media.DATA), values?.getAsString(MediaStore.Images.Media.MIME_TYPE), values?.getAsInteger(MediaStore.Images.Media.WIDTH), values?.getAsInteger(MediaStore.Images.Media.HEIGHT)))
        return ContentUris.withAppendedId(uri, id)
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        private val COLUMNS = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT)

        /** Registers the store and puts three pictures of different sizes into it; returns their paths, oldest first. */
        fun withPictures(): List<String> {
            val store = Robolectric.setupContentProvider(PictureStore::class.java, MediaStore.AUTHORITY)
            return listOf(Triple("beach", 320, 240), Triple("tower", 240, 360), Triple("square", 300, 300)).map { (name, w, h) ->
                val file = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/$name.png")
                file.parentFile!!.mkdirs()
                ImageIO.write(pattern(w, h), "png", file)
                store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                    put(MediaStore.Images.Media.DATA, file.path); put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    put(MediaStore.Images.Media.WIDTH, w); put(MediaStore.Images.Media.HEIGHT, h)
                })
                file.path
            }
        }

        /** A picture with detail: a colour gradient crossed by darker stripes. */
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
    File(Environment.getExternalStorageDirectory(), "拍照相机").listFiles()?.sortedBy { it.lastModified() }?.toList() ?: emptyList()

/** Pixels of a saved picture, read back with javax.imageio. */
fun readImage(file: File): BufferedImage = ImageIO.read(file)

/** Shared storage and the app's uid as on a device (Environment.isExternalStorageManager looks both up). */
fun ownUid() {
    org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated")
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setPackagesForUid(app.applicationInfo.uid, app.packageName)
    shadowOf(app.packageManager).setPackagesForUid(android.os.Process.myUid(), app.packageName)
}

/** All-files access as the system settings hold it (the app-op Environment.isExternalStorageManager reads). */
fun allFilesAccess(granted: Boolean) {
    ownUid()
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(android.app.AppOpsManager::class.java)).setMode(
        android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName,
        if (granted) android.app.AppOpsManager.MODE_ALLOWED else android.app.AppOpsManager.MODE_ERRORED
    )
}

/** Measures and lays the view out again at its size, as the next frame would after a change. */
fun relayout(view: android.view.View) {
    view.measure(
        android.view.View.MeasureSpec.makeMeasureSpec(view.width, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(view.height, android.view.View.MeasureSpec.EXACTLY)
    )
    view.layout(view.left, view.top, view.right, view.bottom)
}
