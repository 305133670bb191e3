/*
 * Activity that crops one image, either as a single region (crop type 1) or as a nine-cell grid
 * (type 9), saves the results to the gallery and then shows a success dialog. initView reads the
 * crop type and image from the intent, sets the title and hands both to the CropView. The save
 * button calls save, which branches on the same crop type. Any crop type other than 1 or 9 keeps
 * the layout's title, and pressing save then does nothing.
 */
package com.galrilor.camera.jiaoshe.camera

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.galrilor.camera.jiaoshe.camera.dialog.SuccessfullySavedDialog
import com.galrilor.camera.jiaoshe.camera.widget.CropView
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.FileUtil
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils

class CropBaseActivity : BaseActivity() {

    private var successfullySavedDialog: SuccessfullySavedDialog? = null

    /**
     * Defaults to 1 when the intent has no "crop_type" extra.
     */
    private var cropType = 1
    private var imageUri: String = ""

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_crop
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {

        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.camera_rl_top))
        StatusBarUtil.darkMode(this)

        cropType = intent.getIntExtra("crop_type", 1)
        // Throws if the intent carries no "imageUri" extra.
        imageUri = intent.getStringExtra("imageUri")!!

        when (cropType) {
            1 -> {
                findViewById<TextView>(R.id.camera_tv_title).text = "裁剪"
            }
            9 -> {
                findViewById<TextView>(R.id.camera_tv_title).text = "九宫格裁剪"

            }
        }


        // The setup is posted so it runs later on the UI thread, normally after the view has been
        // laid out.
        findViewById<CropView>(R.id.camera_crop_view).post {
            findViewById<CropView>(R.id.camera_crop_view).setCropType(cropType)
            findViewById<CropView>(R.id.camera_crop_view).setImgUris(imageUri)
        }




        RxUtils.doubleClick(findViewById<TextView>(R.id.camera_iv_button_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                save()
            }
        })


        findViewById<ImageView>(R.id.camera_iv_back).setOnClickListener { finish() }

    }

    private fun save() {


        when (cropType) {

            1 -> {
                // Each bitmap is written out before it is recycled, because a recycled bitmap can
                // no longer be drawn or saved.
                val cropBitmap = findViewById<CropView>(R.id.camera_crop_view).cropBitmap;
                if (cropBitmap != null) {
                    saveBitmapAlbum(cropBitmap)
                    cropBitmap.recycle()
                    findViewById<CropView>(R.id.camera_crop_view).recycle()
                    successfullySaved()

                } else {
                    ToastUtils.showLong("裁剪失败了")
                }
            }

            9 -> {

                val crop9Bitmap = findViewById<CropView>(R.id.camera_crop_view).crop9Bitmap
                // An empty list counts as a failure and only shows the toast.
                if (crop9Bitmap.isNotEmpty()) {
                    for (i in 0 until crop9Bitmap.size) {
                        saveBitmapAlbum(crop9Bitmap[i])
                        crop9Bitmap[i].recycle()
                    }

                    findViewById<CropView>(R.id.camera_crop_view).recycle()
                    successfullySaved()

                } else {
                    ToastUtils.showLong("裁剪失败了")
                }
            }
        }


    }


    /**
     * 保存到系统相册
     */
    private fun saveBitmapAlbum(bitmap: Bitmap) {
        val photoPath = FileUtil.saveBitmap(bitmap, this)
        try {
            // Asks the media scanner to index the new file. An exception here is only printed, and
            // the save still counts as successful.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$photoPath")))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun successfullySaved() {
        // The dialog is created on the first save and reused after that.
        if (successfullySavedDialog == null) {
            successfullySavedDialog = SuccessfullySavedDialog(this)
        }
        successfullySavedDialog!!.show()
    }

}
