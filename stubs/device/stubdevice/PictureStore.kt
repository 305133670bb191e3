// Stand-in for the phone's media store and media scanner under Robolectric, which has neither:
// MediaStore's images table (_id, _data, mime_type) over real files, in the order the rows were
// added, newest first when the order asked for ends in DESC. A row given by folder and name
// (RELATIVE_PATH, DISPLAY_NAME) gets its file there on shared storage, and the store opens a row's
// file for writing, as MediaStore does on Android 10+. The scanner adds each file that
// ACTION_MEDIA_SCANNER_SCAN_FILE names and the store does not hold yet, as the system's does.
package stubdevice

import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class PictureStore : ContentProvider() {
    private val rows = mutableListOf<Array<Any?>>()

    /** When set, the store takes no new row (insert gives null), as a full or failing store would. */
    var refuse = false

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(Media._ID, Media.DATA, Media.MIME_TYPE)).apply {
            (if (sort?.endsWith("DESC") == true) rows.reversed() else rows).forEach { addRow(it) }
        }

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
        /** The store the last install registered. */
        lateinit var current: PictureStore

        /** Registers an empty store as the device's media store, with its scanner. */
        fun install(): PictureStore {
            val store = Robolectric.setupContentProvider(PictureStore::class.java, MediaStore.AUTHORITY)
            current = store
            RuntimeEnvironment.getApplication().registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val path = intent.data!!.path
                    if (store.rows.none { it[1] == path }) store.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(Media.DATA, path) })
                }
            }, IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply { addDataScheme("file") }, Context.RECEIVER_EXPORTED)
            return store
        }

        /** Registers the store with three pictures of different sizes; returns their paths, oldest first. */
        fun withPictures(): List<String> =
            install().run { listOf(add("beach", 320, 240), add("tower", 240, 360), add("square", 300, 300)) }

        /** A picture with detail: a colour gradient crossed by darker squares. */
        fun pattern(w: Int, h: Int) = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply {
            for (y in 0 until h) for (x in 0 until w) {
                val stripe = if ((x / 20 + y / 20) % 2 == 0) 0 else 60
                setRGB(x, y, ((40 + 180 * x / w - stripe).coerceAtLeast(0) shl 16) or ((60 + 150 * y / h) shl 8) or (200 - stripe))
            }
        }
    }
}
