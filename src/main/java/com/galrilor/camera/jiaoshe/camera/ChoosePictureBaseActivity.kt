/*
 * Lets the user pick two to six pictures stored on the device and passes their paths to
 * PuzzleBaseActivity. Once storage permission is granted, getSystemPhotoList rebuilds dataList
 * from MediaStore and the grid adapter shows it in four columns. onRestart repeats this so the
 * grid stays current. Tapping a grid picture flips its bean's isChecked and adds or removes its
 * path in choosePicUrlList, which drives the horizontal checked strip and the count label.
 * Deleting from the strip unticks the matching bean, and a RESULT_OK return from the puzzle screen
 * closes this activity as well.
 */
package com.galrilor.camera.jiaoshe.camera

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrilor.camera.jiaoshe.camera.adapter.CameraCheckedPicAdapter
import com.galrilor.camera.jiaoshe.camera.adapter.CameraChoosePicAdapter2
import com.galrilor.camera.jiaoshe.camera.bean.ChoosePicBean
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ext.checkPermission
import com.galrilor.camera.jiaoshe.ext.permissionExternal
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChoosePictureBaseActivity : BaseActivity() {

    /**
     * Stays null until initData creates it. The permission callback reaches it through a safe
     * call, while the click handlers use !!.
     */
    var jigsawChoosePicAdapter: CameraChoosePicAdapter2? = null

    var jigsawCheckedPicAdapter: CameraCheckedPicAdapter = CameraCheckedPicAdapter()

    //  拼图标识请求码
    val PUZZLEPICTURE = 2

    //    类型
    var intentType = 1

    /**
     * Cleared and refilled in place by getSystemPhotoList. The same list object is handed to the
     * grid adapter in initData.
     */
    private val dataList = mutableListOf<ChoosePicBean>()

    var again: String? = null

    var isCameraToGallery = false

    /**
     * Selected paths in the order they were tapped. The checked strip shows this list, and it is
     * sent unchanged to the puzzle screen. A path is added only when its bean turns checked, so
     * each bean contributes at most one entry.
     */
    val choosePicUrlList = ArrayList<String>()

    private var contentType: Int? = 0


    override fun setLayoutId(): Int = R.layout.qt_activity_choose_picture

    /**
     * The grant callback runs the scan first and then pushes the rebuilt dataList to the grid, so
     * the grid never shows a half-built list.
     */
    private fun checkAndRequestPermission() {
        this.checkPermission(
            permissions = permissionExternal,
            type = PermissionCode.CODE_STORAGE
        ) {
            getSystemPhotoList(this@ChoosePictureBaseActivity)
            jigsawChoosePicAdapter?.setList(dataList)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.camera_choose_picture_rl))
        StatusBarUtil.darkMode(this)

        intentType = intent.getIntExtra("type", 1)

        again = intent.getStringExtra("again")

        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)

        findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_list).apply {
            // With four spans per row, the lookup set in initData gives viewType 1 one cell and
            // viewType 2 three cells. Any other type also takes one cell.
            layoutManager = GridLayoutManager(this@ChoosePictureBaseActivity, 4).apply {
                orientation = RecyclerView.VERTICAL
            }
            itemAnimator = null
        }

        findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_checked).apply {
            layoutManager = LinearLayoutManager(this@ChoosePictureBaseActivity).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            itemAnimator = null
            adapter = jigsawCheckedPicAdapter
        }

        checkAndRequestPermission()

        RxUtils.doubleClick(findViewById(R.id.camera_choose_picture_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }

        })

        RxUtils.doubleClick(findViewById(R.id.camera_choose_picture_start_puzzle), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Accepts counts from 2 through 6 inclusive. For example, one selected picture or
                // seven selected pictures each only show a toast and do not start the puzzle.
                if (choosePicUrlList.size < 2) {
                    ToastUtils.showShort("请选择至少2张图片")
                } else if (choosePicUrlList.size > 6) {
                    ToastUtils.showShort("图片不能超过6张")
                } else {
                    showProgressDialog(R.string.processing)
                    // The progress dialog stays up for 1200 ms before the puzzle screen opens. It
                    // is opened with PUZZLEPICTURE, which onActivityResult checks.
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(1200)
                        dismissProgressDialog()
                        val startPuzzle = Intent(
                            this@ChoosePictureBaseActivity, PuzzleBaseActivity::class.java
                        )
                        startPuzzle.putStringArrayListExtra("imageUriList", choosePicUrlList)
                        startActivityForResult(startPuzzle, PUZZLEPICTURE)
                    }

                }
            }

        })

        jigsawCheckedPicAdapter.setOnDeleteButtonListener(object : CameraCheckedPicAdapter.OnDeleteButtonListener {
            override fun delete(position: Int) {
                // The URL at position must be read before removeAt below. A selected URL whose
                // picture is gone after a rescan has no bean in dataList.
                dataList.firstOrNull {
                    it.url == choosePicUrlList[position]
                }?.isChecked = false
                // The whole grid is refreshed because the grid position of the unticked bean is
                // not known here.
                jigsawChoosePicAdapter!!.notifyDataSetChanged()

                // Removing by index keeps choosePicUrlList aligned with the positions the strip
                // adapter reports.
                choosePicUrlList.removeAt(position)
                jigsawCheckedPicAdapter.setList(choosePicUrlList)
                findViewById<TextView>(R.id.camera_choose_picture_selected_quantity).text =
                    choosePicUrlList.size.toString()
            }

        })
    }

    override fun initData() {
        jigsawChoosePicAdapter = CameraChoosePicAdapter2(dataList, intentType)
        jigsawChoosePicAdapter!!.setGridSpanSizeLookup { _, viewType, _ ->
            when {
                viewType == 1 -> 1
                viewType == 2 -> 3
                else -> 1
            }
        }
        jigsawChoosePicAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.data[position] as ChoosePicBean
            // The full file is decoded only to validate it. A null result means the file could not
            // be decoded. Any height above 3000 pixels is refused, so a 4000-pixel-tall photo gets
            // the toast, while one exactly 3000 pixels tall is accepted. These checks run before
            // the view id is examined.
            val bitmap = BitmapFactory.decodeFile(bean.url)
            if (bitmap == null) {
                ToastUtils.showShort("该图片显示错误，请选择其他图片")
                return@setOnItemChildClickListener
            } else if (bitmap.height > 3000) {
                ToastUtils.showShort("该图片过大，请选择其他图片")
                return@setOnItemChildClickListener
            }
            when (view.id) {
                R.id.camera_item_choose_picture_pic -> {
                    bean.isChecked = !bean.isChecked
                    if (bean.isChecked) {
                        choosePicUrlList.add(bean.url)
                    } else {
                        choosePicUrlList.remove(bean.url)
                    }
                    jigsawChoosePicAdapter!!.notifyItemChanged(position)
                    jigsawCheckedPicAdapter.setList(choosePicUrlList)
                    // Scrolls the strip to its last entry, which is the path just added when a
                    // picture was ticked.
                    if (choosePicUrlList.size > 0) {
                        findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_checked).smoothScrollToPosition(
                            choosePicUrlList.size - 1
                        )
                    }
                    findViewById<TextView>(R.id.camera_choose_picture_selected_quantity).text =
                        choosePicUrlList.size.toString()
                }
            }
        }
        findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_list).let {
            it.adapter = jigsawChoosePicAdapter
        }
    }

    override fun onRestart() {
        super.onRestart()
        checkAndRequestPermission()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful puzzle result closes this screen. Cancelled or other results leave the
        // selection in place.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PUZZLEPICTURE
                -> {
                    finish()
                }
            }
        }
    }

    /**
     * dataList is cleared first and stays empty when the cursor is null or has no rows; null is
     * returned in that case. Pictures still in choosePicUrlList come back ticked. The returned list is in cursor order, while dataList holds the same
     * paths reversed.
     */
    private fun getSystemPhotoList(context: Context): List<String>? {
        dataList.clear()
        val resultList = mutableListOf<String>()
        //扫描图片
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver = context.contentResolver

        val mCursor = mContentResolver.query(
            mImageUri, null, null,
            null, null
        )
        // An empty or missing cursor leaves dataList empty because it was already cleared above.
        if (mCursor == null || mCursor.count <= 0) {
            mCursor?.close()
            return null
        }
        while (mCursor.moveToNext()) {
            //路径
            val path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            //获取图片的后缀名
            val suffix = path.substring(path.lastIndexOf(".") + 1, path.length)
            when (suffix.lowercase()) {
                "bmp", "jpg", "png", "jpeg" -> {
                    val file = File(path)
                    // Skips index rows whose file no longer exists on disk.
                    if (file.exists()) {
                        resultList.add(path)
                    }
                }
            }
        }
        // Reverses so the last cursor row appears first in the grid. For example, rows a, b, c
        // become beans c, b, a.
        resultList.reversed().forEach { path ->
            val data = ChoosePicBean(path, 1)
            // Restores the tick for paths already selected, so a rescan in onRestart keeps the
            // grid in step with choosePicUrlList.
            data.isChecked = path in choosePicUrlList
            dataList.add(data)
        }
        mCursor.close()
        return resultList
    }
}
