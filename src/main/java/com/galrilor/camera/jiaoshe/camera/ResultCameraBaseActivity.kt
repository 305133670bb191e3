/*
 * Shows a captured picture whose file path arrives in the "savePath" intent extra, and lets the
 * user add it to the device gallery. The close icon opens a quit dialog that finishes the activity
 * on confirm, while the done button, registered through RxUtils.doubleClick, starts savePicture.
 * savePicture registers the file with MediaStore, asks the media scanner to index it and prepends
 * the path to the "templates" list in SharedPreUtils. Two seconds later mSaveDoneTask dismisses
 * the progress dialog and switches the button to its finish label.
 */
package com.galrilor.camera.jiaoshe.camera

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.galrilor.camera.jiaoshe.camera.dialog.QTQuitTipDialog
import com.galrilor.camera.jiaoshe.camera.utils.SharedPreUtils
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

class ResultCameraBaseActivity : BaseActivity() {
    /**
     * Set true at the first save attempt and not reset in this class, so the save branch runs at
     * most once per activity.
     */
    var isSavePic = false
    private var wmQuitTipDialog: QTQuitTipDialog? = null
    var mImageUri: String? = null
    private val mHandler = Handler()
    override fun setLayoutId(): Int {
        return R.layout.qt_activity_comic_camera_wm
    }

    override fun initView(savedInstanceState: Bundle?) {
        val title_rl: RelativeLayout = findViewById(
            R.id.camera_rl_title
        )
        StatusBarUtil.setPaddingSmart(this, title_rl)
        // If the extra is absent, mImageUri stays null and the null check in the click handler
        // never calls savePicture.
        mImageUri = intent.getStringExtra("savePath")
        Glide.with(this).load(mImageUri).into(findViewById<ImageView>(R.id.camera_iv_now_picture))
    }

    override fun initData() {
        findViewById<ImageView>(R.id.camera_iv_close).setOnClickListener { v: View? ->
            if (null == wmQuitTipDialog) {
                wmQuitTipDialog = QTQuitTipDialog(this@ResultCameraBaseActivity)
            }
            wmQuitTipDialog?.setOnSelectButtonListener(object : QTQuitTipDialog.OnSelectQuitListener {
                override fun sure() {
                    finish()
                }
            })
            wmQuitTipDialog?.show()
        }
        val view = findViewById<RoundTextView>(R.id.camera_tv_complte)
        RxUtils.doubleClick(view, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The button's label doubles as state: while it reads the save label a click
                // saves, and once mSaveDoneTask replaces it, a click closes the screen.
                if ("保存" == findViewById<RoundTextView>(R.id.camera_tv_complte).text) {
                    if (null != mImageUri && !isSavePic) {
                        savePicture()
                    }
                } else {
                    finish()
                }
            }
        })
    }

    private fun savePicture() {
        isSavePic = true
        if (null != mImageUri) {
            showProgressDialog(R.string.saveing)
            //把文件插入到系统图库
            try {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, mImageUri)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // A null insert result throws through !! and lands in the catch below, which hides
                // the progress dialog and shows the failure toast.
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                //保存图片后发送广播通知更新数据库
                this.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$mImageUri")
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                dismissProgressDialog()
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                return
            }
            // The new path goes to index 0 so the list stays newest first, e.g. stored [a, b]
            // becomes [new, a, b]; an empty stored list is replaced by a fresh ArrayList holding
            // only the new path.
            var dataList = SharedPreUtils.getInstance().getDataList<String>("templates")
            if (dataList.size > 0) {
                mImageUri?.let { dataList.add(0, it) }
            } else {
                dataList = ArrayList()
                mImageUri?.let { dataList.add(it) }
            }
            SharedPreUtils.getInstance().setDataList("templates", dataList)
            // Removing first keeps at most one completion task pending, and the 2000 ms delay
            // keeps the progress dialog up before the button flips.
            mHandler.removeCallbacks(mSaveDoneTask)
            mHandler.postDelayed(mSaveDoneTask, 2000)
        }
    }

    /**
     * Posted on mHandler, so it runs on the thread that created the activity; changing the label
     * sends the next click to the finish branch.
     */
    private val mSaveDoneTask = Runnable {
        dismissProgressDialog()
        findViewById<RoundTextView>(R.id.camera_tv_complte).text = "完成"
        Toast.makeText(this@ResultCameraBaseActivity, "保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending mSaveDoneTask so it never touches views after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }
}
