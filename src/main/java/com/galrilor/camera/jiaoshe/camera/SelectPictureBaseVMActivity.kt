/*
 * Shows the device's images in a four-column grid, lets the user pick one, and hands its path to
 * another screen chosen by the launch extra "type". initView reads the extras, attaches the
 * adapter to dataList and asks for storage permission; once it is granted, getSystemPhotoList
 * fills dataList with a camera entry at index 0 followed by image paths. Taps on cells keep
 * choosePicture, chooseOnePicUrlList and the adapter's own selection in step, so at most one image
 * is selected at a time. The confirm button set up in initData reads chooseOnePicUrlList[0] and
 * routes it; the camera cell opens TakeCameraActivity for a result whose path is preselected, and
 * the gallery is reloaded a second later.
 */
package com.galrilor.camera.jiaoshe.camera

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.galrilor.camera.jiaoshe.camera.adapter.CameraChoosePicAdapter
import com.galrilor.camera.jiaoshe.camera.bean.ChoosePicBean
import com.galrilor.camera.jiaoshe.ext.checkManagePermissionOnActivityResult
import com.galrilor.camera.jiaoshe.ext.checkPermission
import com.galrilor.camera.jiaoshe.ext.manageExternalStorageRequestCode
import com.galrilor.camera.jiaoshe.ext.permissionCamera
import com.galrilor.camera.jiaoshe.ext.permissionExternal
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import kotlinx.android.synthetic.main.qt_choose_picture_activity_wm.*
import java.io.File
import org.greenrobot.eventbus.EventBus

class SelectPictureBaseVMActivity : BaseActivity() {
    /**
     * Request code for TakeCameraActivity; onActivityResult matches it to handle the returned
     * photo.
     */
    val TAKEPICTURE = 1
    /**
     * Defaults to 1 when the extra is absent; it is passed to the adapter and picks the
     * destination on confirm.
     */
    var intentType = 1
    /**
     * List handed to the adapter; getSystemPhotoList clears and refills it, so index 0 is always
     * the camera entry.
     */
    private val dataList = mutableListOf<ChoosePicBean>()
    var choosePicAdapter: CameraChoosePicAdapter? = null
    var isCameraToGallery=false
    /**
     * Keys are adapter positions. Every write clears the map first, so it holds at most one entry.
     */
    var choosePicture = mutableMapOf<Int, Boolean>()
    var again: String? = null
    val chooseTwoPicUrlList= mutableListOf<String>()
    /**
     * Holds at most one path; confirm reads only index 0 and refuses to continue while it is
     * empty.
     */
    val chooseOnePicUrlList = mutableListOf<String>()

    override fun setLayoutId(): Int {
        return R.layout.qt_choose_picture_activity_wm
    }

    override fun initView(savedInstanceState: Bundle?){
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.camera_rl))
        StatusBarUtil.darkMode(this)

        intentType = intent.getIntExtra("type", 1)
        again = intent.getStringExtra("again")
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery",false)
        // Four columns; the span lookup below lets view type 2 take a whole row.
        val manager = GridLayoutManager(this, 4)
        manager.orientation = GridLayoutManager.VERTICAL
        camera_rv.layoutManager = manager
        // With no item animator, notifyItemChanged on a selection toggle redraws the cell without
        // the default change animation.
        camera_rv.itemAnimator = null
        choosePicAdapter = CameraChoosePicAdapter(this, dataList,intentType)
        camera_rv.adapter = choosePicAdapter
        // Starts the storage permission flow; the gallery only fills after it is granted.
        checkAndRequestPermission()


        choosePicAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(
                gridLayoutManager: GridLayoutManager,
                viewType: Int,
                position: Int
            ): Int {
                // 底部条目占满整行
                return when (viewType) {
                    // View type 2 spans all 4 columns; every other type takes 1, so images and the
                    // camera cell sit four per row.
                    2 -> {
                        4
                    }
                    else -> {
                        1
                    }
                }
            }
        })

        // i is the adapter position, which matches the dataList index, camera entry included.
        choosePicAdapter!!.setOnItemChildClickListener { adapter, view, i ->
            val bean = adapter.data[i] as ChoosePicBean
            when (view.id) {
                R.id.camera_iv_choose_pic -> {
                    when (intentType) {
                        else -> {
                            // A second tap on the selected cell clears everything. Only cell i
                            // needs redrawing, because it was the only selected one.
                            if (choosePicture.containsKey(i)) {
                                choosePicture.clear()
                                choosePicAdapter!!.deleteAllChoosePicture()
                                chooseOnePicUrlList.clear()
                                adapter.notifyItemChanged(i)
                            } else {
                                choosePicture.clear()
                                choosePicAdapter!!.deleteAllChoosePicture()

                                chooseOnePicUrlList.clear()
                                choosePicture[i]=true
                                chooseOnePicUrlList.add(bean.url)
                                choosePicAdapter!!.setChooseOnePicture(i,true)
                                // A full refresh is used because the previously selected position
                                // is not tracked once the map is cleared.
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
                R.id.camera_iv_choose_camera->{
                    if(isCameraToGallery){
                        // Sends the same string event that the default confirm branch sends, then
                        // asks for camera permission.
                        EventBus.getDefault().post("111")
                    }
                    checkAndRequestCameraPermission()
                }

            }
        }
    }

    /**
     * Rebuilds dataList from MediaStore and returns the kept paths in query order. It returns null
     * when the query gives no cursor or no rows, leaving dataList with only the camera entry.
     */
    private fun getSystemPhotoList(context: Context): List<String>? {
        dataList.clear()
        // 首格为拍照入口（type 4），照片从位置 1 开始
        dataList.add(ChoosePicBean("", 4))
        val cursor: Cursor?
        val photoList = mutableListOf<String>()
        //拿到uri
        val uri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        //拿到内容解析器
        val contentResolver: ContentResolver = context.contentResolver
        //内容解析器返回一个cursor对象
        cursor = contentResolver.query(uri, null, null, null, null)
        if (cursor != null) {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    //获取图片路径
                    val path: String =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                    //获取图片扩展名
                    val end: String =
                        path.substring(path.lastIndexOf(".") + 1, path.length)
                            .lowercase()
                    if (end == "jpg" || end == "png" || end == "jpeg" || end == "bmp") {
                        //图片路径
                        val f = File(path)
                        // Index rows whose file is no longer on disk are dropped.
                        if (f.exists()) {
                            photoList.add(path)
                        }
                    }
                }

                // The query gives no sort order, so reversing only puts the cursor's last rows
                // first in the grid, after the camera entry.
                photoList.reversed().forEach {
                    dataList.add(
                        ChoosePicBean(
                            it,
                            1
                        )
                    )
                }

                choosePicAdapter?.notifyDataSetChanged()
                cursor.close()
                // The returned list keeps cursor order, not the reversed order shown in the grid.
                return photoList
            }
        }
        cursor?.close()
        return null
    }

    override fun initData() {

        // The close button finishes the activity without passing any result back.
        camera_iv_close.setOnClickListener {
            finish()
        }


        // The confirm handler is registered through RxUtils.doubleClick instead of a plain click
        // listener.
        RxUtils.doubleClick(camera_tv_sure, object : RxUtils.OnEvent {
            override fun onEventClick() {

                if(chooseOnePicUrlList.size>0) {
                    when (intentType) {
                        // Codes 11 and 12 open CropBaseActivity with crop_type 1 and 9. Codes 13
                        // to 16 open PhotoEditBaseActivity with edit_type 1 to 4. Any other code
                        // goes to PictureBaseActivity with the type passed through. Every branch
                        // finishes this screen.
                        11 -> {
                            val intent = Intent(this@SelectPictureBaseVMActivity, CropBaseActivity::class.java)
                            intent.putExtra("crop_type",1)
                            intent.putExtra("imageUri", chooseOnePicUrlList[0])
                            startActivity(intent)
                            finish()

                        }
                        12 -> {
                            val intent = Intent(
                                this@SelectPictureBaseVMActivity,
                                CropBaseActivity::class.java
                            )
                            intent.putExtra("crop_type", 9)
                            intent.putExtra("imageUri", chooseOnePicUrlList[0])
                            startActivity(intent)
                            finish()
                        }
                        13 -> {
                            val intent = Intent(
                                this@SelectPictureBaseVMActivity,
                                PhotoEditBaseActivity::class.java
                            )
                            intent.putExtra("edit_type", 1)
                            intent.putExtra("imageUri", chooseOnePicUrlList[0])
                            startActivity(intent)
                            finish()
                        }
                        14 -> {
                            val intent = Intent(
                                this@SelectPictureBaseVMActivity,
                                PhotoEditBaseActivity::class.java
                            )
                            intent.putExtra("edit_type", 2)
                            intent.putExtra("imageUri", chooseOnePicUrlList[0])
                            startActivity(intent)
                            finish()
                        }
                        15 -> {
                            val intent = Intent(
                                this@SelectPictureBaseVMActivity,
                                PhotoEditBaseActivity::class.java
                            )
                            intent.putExtra("edit_type", 3)
                            intent.putExtra("imageUri", chooseOnePicUrlList[0])
                            startActivity(intent)
                            finish()
                        }
                        16 -> {
                            val intent = Intent(
                                this@SelectPictureBaseVMActivity,
                                PhotoEditBaseActivity::class.java
                            )
                            intent.putExtra("edit_type", 4)
                            intent.putExtra("imageUri", chooseOnePicUrlList[0])
                            startActivity(intent)
                            finish()
                        }
                        else -> {
                            val intent = Intent(
                                this@SelectPictureBaseVMActivity,
                                PictureBaseActivity::class.java
                            )
                            intent.putExtra("type", intentType)
                            intent.putExtra("imageUri", chooseOnePicUrlList[0])
                            startActivity(intent)
                            finish()
                            // The event is posted after finish() has been called, and only in this
                            // default branch.
                            if(isCameraToGallery){
                                EventBus.getDefault().post("111")
                            }
                        }
                    }


                }else{
                    // Shown when confirm is pressed with nothing selected.
                    ToastUtils.showLong("未选择照片")
                }

            }

        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            TAKEPICTURE -> {
                // A cancelled capture, or a result with no data or no "imageUri", leaves the
                // current selection untouched.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val imageUri = data.getStringExtra("imageUri")
                    if (imageUri != null) {
                        //主动发送广播，通知媒体库扫描该文件，即会更新本地资源
                        sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://$imageUri")
                            )
                        )
                        // Reloads the gallery through the permission check after 1000 ms, giving
                        // the media scan time to index the new file.
                        Handler().postDelayed({
                            checkAndRequestPermission()
                        },1000)
                        // Clears every selection store, then marks position 1 (the first image
                        // cell after the camera entry) and records the returned path. This means
                        // confirm works at once, even before the delayed reload.
                        choosePicAdapter!!.deleteAllChoosePicture()
                        choosePicture.clear()
                        chooseTwoPicUrlList.clear()
                        chooseOnePicUrlList.clear()
                        choosePicture[1]=true
                        chooseOnePicUrlList.add(imageUri)

                        choosePicAdapter!!.setChooseOnePicture(1,true)
                        choosePicAdapter?.notifyItemChanged(1)
                    }
                }
            }
        }
        // Returning from the manage-storage settings screen reloads the gallery through
        // checkManagePermissionOnActivityResult's callback.
        if (requestCode == manageExternalStorageRequestCode) {
            checkManagePermissionOnActivityResult {
                getSystemPhotoList(this)
            }
        }
    }

    //权限申请
    private fun checkAndRequestPermission() {
        // getSystemPhotoList runs in the callback passed to checkPermission with the storage
        // permission set.
        checkPermission(permissionExternal, PermissionCode.CODE_STORAGE) {
            getSystemPhotoList(this)
        }
    }
    private fun checkAndRequestCameraPermission() {
        // The capture screen is opened from the callback passed to checkPermission with the camera
        // permission set.
        checkPermission(permissionCamera, PermissionCode.CODE_CAMERA) {
            toTakePicture()
        }
    }
    private fun toTakePicture(){
        val intent = Intent(this,TakeCameraActivity::class.java)
        // Opens the capture screen with "isTake" set; its path comes back in onActivityResult
        // under TAKEPICTURE.
        intent.putExtra("isTake",true)
        startActivityForResult(intent,TAKEPICTURE)
    }


}
