/*
 * Lists the device's stored images, lets the user pick some, and hands the chosen file paths to
 * the next screen. The "contentType" extra picks the mode: 1 is a multi-pick of 2 to 6 images with
 * a strip of checked pictures, while 2 and 3 each take one image. Each item's choice lives in
 * PhotoAlbumBean.isChoose inside paths. photos is rebuilt from those flags after every tap, and
 * selectedCount is tracked apart from them. initView sets the limits and listeners and then fills
 * the grid; a button then calls showProgress, which starts the next screen for the mode and
 * finishes this one.
 */
package com.galrilor.camera.jiaoshe.camera

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.adapter.CheckedPicAdapter
import com.galrilor.camera.jiaoshe.camera.adapter.ChoosePictureAdapter
import com.galrilor.camera.jiaoshe.camera.bean.PhotoAlbumBean
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ext.loadNative
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils

import java.io.File

class LifePhotoAlbumActivity : BaseActivity() {

    /**
     * Raised or lowered on each toggle in mode 1, set straight to 1 on any tap in modes 2 and 3,
     * and checked by both buttons before leaving.
     */
    private var selectedCount = 0
    /**
     * Every listed image, passed to mAdapter by setNewInstance; click handlers index it with the
     * adapter's position, so both must keep the same order.
     */
    private val paths = mutableListOf<PhotoAlbumBean>()
    /**
     * The 1..1 defaults stay in force when contentType matches no branch of the when below.
     */
    private var maxNum = 1
    private var minNum = 1
    private val mAdapter: ChoosePictureAdapter by lazy { ChoosePictureAdapter(this) }
    /**
     * Chosen paths in gallery order, not tap order; each toggle assigns a new list rather than
     * editing this one.
     */
    private var photos = mutableListOf<String>()
    private var contentType: Int? = 0
    var jigsawCheckedPicAdapter: CheckedPicAdapter = CheckedPicAdapter()

    override fun setLayoutId(): Int {
        return R.layout.activity_life_photo_album
    }

    override fun initView(savedInstanceState: Bundle?) {
        loadNative(findViewById<FrameLayout>(R.id.camera_fl_container))
        val context: Context = this

        findViewById<ImageView>(R.id.camera_iv_back).setOnClickListener {
            finish()
        }

        // A missing extra gives 0, which later falls to toPreview in showProgress.
        intent?.run {
            contentType = intent.getIntExtra("contentType", 0)
        }

        StatusBarUtil.setPaddingSmart(context, findViewById(R.id.camera_ly_top))
        StatusBarUtil.darkMode(this, true)

        when (contentType) {
            // 拼图模板
            1 -> {
                findViewById<TextView>(R.id.camera_tv_next_step).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.camera_rl_pintu).visibility = View.VISIBLE
                maxNum = 6;
                minNum = 2;
                // With the values above, the tip reads "请选择2-6张图片".
                findViewById<TextView>(R.id.camera_choose_picture_tip).text = "请选择" + minNum + "-" + maxNum + "张图片"
                setChooseNumText();
                val linearLayoutManager = LinearLayoutManager(context);
                linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL;
                findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_checked).layoutManager = linearLayoutManager
                findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_checked).itemAnimator = null;
                findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_checked).adapter = jigsawCheckedPicAdapter
                jigsawCheckedPicAdapter.setOnDeleteButtonListener(object : CheckedPicAdapter.OnDeleteButtonListener {
                    override fun delete(position: Int) {
                        // position indexes photos (the checked strip), not paths, so the bean is
                        // found by matching its path; the flag is cleared before removal so both
                        // lists stay in step.
                        val photoAlbumBean = paths.firstOrNull { it.path == photos[position] }
                        photoAlbumBean!!.isChoose = false
                        mAdapter.notifyDataSetChanged()
                        photos.removeAt(position)
                        jigsawCheckedPicAdapter.setList(photos)
                        selectedCount--
                        setChooseNumText()
                    }
                })
            }
            // 证件照
            2 -> {
                findViewById<TextView>(R.id.camera_tv_next_step).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.camera_rl_pintu).visibility = View.GONE
                maxNum = 1;
                minNum = 1;
            }
            // 水印
            3 -> {
                findViewById<TextView>(R.id.camera_tv_next_step).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.camera_rl_pintu).visibility = View.GONE
                maxNum = 1;
                minNum = 1;
            }
        }

        getSystemPhotoList(context)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.camera_iv_choose_state -> {

                    // Single-pick modes skip the decode check and the checked strip, and force the
                    // count to 1 without looking at the flags.
                    if(contentType == 2 || contentType == 3){
                        mAdapter.updateSingleItems(position)
                        selectedCount = 1

                        photos = mutableListOf<String>()
                        for (i in paths.indices) {
                            if (paths[i].isChoose) {
                                val path = paths[i].path
                                if(!path.isNullOrEmpty()){
                                    photos.add(path)
                                }
                            }
                        }
                        return@setOnItemChildClickListener
                    }

                    // 无法解码的图片不允许选择
                    val bitmap = BitmapFactory.decodeFile((adapter.data[position] as PhotoAlbumBean).path)
                    // Decoding the whole file only tests that it is readable; a null result
                    // rejects the tap and leaves the count and photos as they were.
                    if (bitmap == null) {
                        ToastUtils.showShort("该图片显示错误，请选择其他图片")
                        return@setOnItemChildClickListener
                    }

                    // With maxNum 6 and six already chosen, an unchosen seventh is refused, but
                    // tapping a chosen one still goes through so it can be cleared.
                    if (selectedCount == maxNum && !paths[position].isChoose) {
                        ToastUtils.showShort("最多支持选择" + maxNum + "张")
                        return@setOnItemChildClickListener
                    }
                    mAdapter.updateItems(position)
                    // updateItems has already run, so this reads the new state and the count moves
                    // the same way as the toggle.
                    if (paths[position].isChoose) {
                        selectedCount++
                    } else {
                        selectedCount--
                    }

                    setChooseNumText();

                    // Paths that are null or empty are left out of photos even when flagged.
                    photos = mutableListOf<String>()
                    for (i in paths.indices) {
                        if (paths[i].isChoose) {
                            val path = paths[i].path
                            if(!path.isNullOrEmpty()){
                                photos.add(path)
                            }
                        }
                    }

                    jigsawCheckedPicAdapter.setList(photos)
                }
                else -> {}
            }
        }

        // Shown only in modes 2 and 3, where any selection at all is enough to go on.
        RxUtils.doubleClick(findViewById<TextView>(R.id.camera_tv_next_step), object : RxUtils.OnEvent{
            override fun onEventClick() {
                if (selectedCount > 0) {
                    showProgress()
                } else {
                    Toast.makeText(this@LifePhotoAlbumActivity, "请选择图片", Toast.LENGTH_SHORT).show()
                }
            }
        })

        // Shown only in mode 1; for example, one chosen image gives the "at least 2" toast, and
        // two to six go on.
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.camera_rl_pintu), object : RxUtils.OnEvent{
            override fun onEventClick() {
                if (selectedCount < minNum) {
                    ToastUtils.showShort("请选择至少" + minNum + "张图片")
                } else if (selectedCount > maxNum) {
                    ToastUtils.showShort("图片不能超过" + maxNum + "张")
                } else {
                    showProgress()
                }
            }
        })
    }

    private fun setChooseNumText() {
        findViewById<TextView>(R.id.camera_choose_picture_selected_quantity).text = selectedCount.toString()
    }

    /**
     * Each mode starts its next screen only inside the loadInter callback and then finishes this
     * activity; any other contentType returns the result instead.
     */
    private fun showProgress() {
        when (contentType) {
            // 生活片贴模版选择
            1 -> {
                loadInter(this) {
                    val intent = Intent(this, PuzzleBaseActivity::class.java)
                    // photos is always built with mutableListOf, which on the JVM is an ArrayList,
                    // so this cast holds.
                    intent.putStringArrayListExtra("imageUriList", photos as ArrayList<String>)
                    startActivity(intent)
                    finish()
                }
            }
            // 制作证件照尺寸选择
            2 -> {
                loadInter(this) {
                    val intent = Intent(this, CropBaseActivity::class.java)
                    intent.putExtra("crop_type", 9)
                    // Reached only with selectedCount above 0, so photos holds the one chosen
                    // path.
                    intent.putExtra("imageUri", photos[0])
                    startActivity(intent)
                    finish()
                }
            }
            // 选择水印
            3 -> {
                loadInter(this) {
                    val intent = Intent(this, WatermarkActivity::class.java)
                    // As in mode 2, the only way here is the next-step button with selectedCount
                    // above 0.
                    intent.putExtra("imageUri", photos[0])
                    startActivity(intent)
                    finish()
                }
            }
            else -> toPreview()
        }
    }

    /**
     * Gives the caller the paths under "photos" with result code 101 and closes.
     */
    private fun toPreview() {
        // 调用 finish 并返回数据
        val intent = Intent();
        intent.putStringArrayListExtra("photos", photos as ArrayList<String>)
        setResult(101, intent);
        finish()
    }

    /**
     * Queries all columns of external images. It keeps a path only when the text after its last
     * dot, lowercased, is jpg, png, jpeg or bmp and the file exists. Then it binds the grid. For
     * example, "/a/IMG_1.JPG" gives "jpg" and is kept. A path with no dot has lastIndexOf -1, so
     * the whole path becomes the suffix and is dropped.
     */
    fun getSystemPhotoList(context:Context){
        // 得到ContentResolver对象
        paths.clear()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        // 如果动态权限没给，这里返回null
        var cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
        // 没找到图片
        if (null == cursor || cursor.count <= 0) {
            // An empty result returns before the adapter is attached, so the grid shows nothing.
            try {
                cursor?.close()
                return;
            } catch (e: Exception) {
            }
        }
        // Column DATA holds the file path that File and BitmapFactory.decodeFile read later.
        val dataIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        while (cursor.moveToNext()) {
            // 获取图片的路径
            val path = cursor.getString(dataIndex)
            val suffix = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
            // 这几种后缀名的图片都显示
            if(suffix=="jpg"||suffix=="png"||suffix=="jpeg"||suffix=="bmp"){
                val file = File(path)
                // Rows whose file no longer exists on disk are skipped.
                if(!file.exists())continue
                val photoAlbumBean: PhotoAlbumBean = PhotoAlbumBean();
                photoAlbumBean.path = path;
                paths.add(photoAlbumBean)
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
        }

        // The adapter is attached only once paths is fully built.
        findViewById<RecyclerView>(R.id.camera_rv_photo_album).adapter = mAdapter
        mAdapter.setNewInstance(paths)
    }

    /**
     * Nothing to load here; all setup happens in initView.
     */
    override fun initData() {
    }

}
