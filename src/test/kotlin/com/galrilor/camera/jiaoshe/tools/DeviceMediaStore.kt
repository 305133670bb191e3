package com.galrilor.camera.jiaoshe.tools

import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Stand-in for the device's media store and media scanner: the images table of the "media"
 * provider (path, time added, type), newest first when asked so, and a scanner that adds each file
 * named by ACTION_MEDIA_SCANNER_SCAN_FILE, as the system's would.
 */
class DeviceMediaStore : ContentProvider() {
    private val rows = mutableListOf<Array<Any?>>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(COLUMNS)
        val sorted = rows.sortedBy { it[2] as Long }
        (if (sortOrder?.endsWith("DESC") == true) sorted.reversed() else sorted).forEach { cursor.addRow(it) }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = rows.size + 1L
        rows += arrayOf(id, values!!.getAsString(MediaStore.MediaColumns.DATA),
            values.getAsLong(MediaStore.MediaColumns.DATE_ADDED) ?: (System.currentTimeMillis() / 1000), values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        return Uri.withAppendedPath(uri, id.toString())
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        private val COLUMNS = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.MIME_TYPE)

        fun install(): DeviceMediaStore {
            val store = Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
            val app = RuntimeEnvironment.getApplication()
            app.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.MediaColumns.DATA, intent.data!!.path) })
                }
            }, IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply { addDataScheme("file") }, Context.RECEIVER_EXPORTED)
            return store
        }
    }
}
