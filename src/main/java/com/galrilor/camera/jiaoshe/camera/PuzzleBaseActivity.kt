/*
 * Takes a list of image file paths from the "imageUriList" extra, shows them in a list, and on
 * save stitches them into one bitmap that is written under DCIM in a folder named after the app
 * label. initView reads the extra and wires the close and save buttons; initData then gives the
 * same list to CameraPuzzleAdapter, so it relies on initView having run first. Saving runs in
 * Future.runAsync: the paths become file URIs, BitmapUtils.puzzleUri builds the bitmap, and the
 * callback picks the pre-Q file writer or the MediaStore writer by SDK level. A successful save
 * sets RESULT_OK and finishes the screen.
 */
package com.galrilor.camera.jiaoshe.camera

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrilor.camera.jiaoshe.camera.adapter.CameraPuzzleAdapter
import com.galrilor.camera.jiaoshe.camera.listener.PuzzleCallback
import com.galrilor.camera.jiaoshe.camera.utils.BitmapUtils
import com.galrilor.camera.jiaoshe.camera.utils.Future
import com.galrilor.camera.jiaoshe.camera.utils.MediaScannerConnectionUtils
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PuzzleBaseActivity : BaseActivity() {
    private val QTPuzzleAdapter: CameraPuzzleAdapter = CameraPuzzleAdapter()
    /**
     * Stays null until initView reads the extra, and remains null if the intent has no such list;
     * save then builds an empty URI list and the adapter is given null.
     */
    private var imageUrisList: ArrayList<String>? = null

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_puzzle
    }

    override fun initView(savedInstanceState: Bundle?) {
        imageUrisList = intent?.getStringArrayListExtra("imageUriList")
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.camera_puzzle_rl))
        StatusBarUtil.darkMode(this)
        RxUtils.doubleClick(findViewById(R.id.camera_puzzle_close),
            object : RxUtils.OnEvent{
                override fun onEventClick() {
                    finish()
                }
            })
        RxUtils.doubleClick(findViewById(R.id.camera_puzzle_save),
            object : RxUtils.OnEvent{
                override fun onEventClick() {
                    toSave()
                }
        })
    }

    private fun toSave() {
        save()
    }

    private fun save() {
        // The dialog is shown on the main thread before the async work starts.
        showProgressDialog(R.string.processing)
        val context = this
        // Off the main thread. The progress dialog is dismissed in onSuccess, onCompleted and
        // onFailure; a puzzle or save that fails throws, so it ends in onFailure, not onSuccess.
        Future.runAsync {
            val uriList: MutableList<Uri> = ArrayList()
            imageUrisList?.forEach {
                val uri = Uri.fromFile(File(it))
                uriList.add(uri)
            }
            BitmapUtils.puzzleUri(context, uriList,
                object : PuzzleCallback() {
                    override fun onSuccess(saveBitmap: Bitmap?) {
                        super.onSuccess(saveBitmap)
                        saveBitmap?.let {
                            try {
                                // The app's visible label names the DCIM subfolder on both
                                // branches, so a label of Camera writes under DCIM/Camera.
                                val applicationInfo =
                                    packageManager.getApplicationInfo(packageName, 0)
                                val applicationLabel =
                                    packageManager.getApplicationLabel(applicationInfo) as String
                                // Below API 29 the file is written straight to public storage;
                                // from 29 on, MediaStore is used with a relative path because
                                // scoped storage applies.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    context.saveBitmapBeforeAndroidQ(applicationLabel, it)
                                } else {
                                    context.saveBitmapAndroidQ(this@PuzzleBaseActivity,applicationLabel,it)
                                }
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        // A null error is replaced by a bare IOException, so there is always an
                        // exception to throw.
                        throw e ?: IOException()
                    }
                })
        }.onSuccess {
            dismissProgressDialog()
            ToastUtils.showShort("图片保存成功")
            setResult(Activity.RESULT_OK)
            finish()
        }.onCompleted {
            dismissProgressDialog()
        }.onFailure {
            dismissProgressDialog()
            ToastUtils.showShort("图片过大，请重新选择图片")
        }
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.camera_puzzle_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.camera_puzzle_recycler).itemAnimator = null
        findViewById<RecyclerView>(R.id.camera_puzzle_recycler).adapter = QTPuzzleAdapter
        QTPuzzleAdapter.setList(imageUrisList)
    }

    /**
     * Back only finishes and sets no result, so the caller gets the default cancelled result
     * rather than RESULT_OK.
     */
    override fun onBackPressed() {
        finish()
    }


    /**
     * Writes a PNG, where the quality value of 100 has no effect, into DCIM/dir and creates the
     * folder if needed. Any failure comes out as an IOException, so the async save ends in
     * onFailure.
     */
    fun saveBitmapBeforeAndroidQ(dir: String, bitmap: Bitmap) {
        val parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .toString() + File.separator + dir

        val parentFile = File(parent)

        // Goes ahead if the folder already exists as a directory or mkdirs creates it; an ordinary
        // file at that path fails both tests.
        if ((parentFile.exists() && parentFile.isDirectory) || parentFile.mkdirs()) {
            try {
                // 使用 createTempFile 创建独一无二的文件
                val file = File.createTempFile("IMG_", ".png", parentFile)
                FileOutputStream(file).use { fileOutputStream ->
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) throw IOException("cannot write $file")
                    fileOutputStream.flush()
                }
                // Hands the finished file to MediaScannerConnectionUtils.refresh together with the
                // application context.
                MediaScannerConnectionUtils.refresh(applicationContext, file)
            } catch (e: IOException) {
                throw e
            }
        } else {
            throw IOException("cannot create $parent")
        }
    }

    /**
     * 处理Android Q 保存图片
     */
    fun saveBitmapAndroidQ(activity: Activity, dir: String, bitmap: Bitmap) {
        // The name is IMG_ followed by the current millisecond clock value, and this path writes
        // JPEG, unlike the PNG written before Q.
        val fileName =  "IMG_" + System.currentTimeMillis() + ".jpg"
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // RELATIVE_PATH puts the row under DCIM/dir, the same folder the pre-Q writer uses.
        values.put(MediaStore.Images.Media.RELATIVE_PATH,"DCIM/"+ dir)
        val resolver = activity.contentResolver
        // The external images collection is used when storage is mounted, and the internal one
        // otherwise.
        val insertUri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } else {
            resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI,values)
        }
        // open the output-stream based on the contentUri and insert the image data into it
        if(insertUri == null){
            // A null insert means no row was created, so nothing is written and the save fails.
            throw IOException("no media row for $fileName")
        }
        try {
            val stream = resolver.openOutputStream(insertUri)
            // compress returns false when it cannot encode. The stream is flushed and closed
            // before that flag is checked, so a failed write still closes the stream.
            val written = bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)
            stream?.flush()
            stream?.close()
            if (!written) throw IOException("cannot write $fileName")
        }catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }
}
