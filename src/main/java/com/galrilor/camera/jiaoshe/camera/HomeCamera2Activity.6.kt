package com.galrilor.camera.jiaoshe.camera

import android.net.Uri
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView
import com.bumptech.glide.Glide
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.SPUtils
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView
import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutorService

// This file shows part of the HomeCamera2Activity class: the photo capture routine, which saves
// the taken picture and rearranges the preview and result views for the active layout type.
// Members used here, declared elsewhere in the class:
//   var savedUri: Uri?
open class HomeCamera2Activity   : BaseActivity() {

    /** Blocking camera operations are performed using this executor */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * This is the base for every cell size and offset. It must be initialized before a collage
     * shot, or reading it throws.
     */
    private lateinit var cameraSize: Size

    /**
     * This is the index of the slot to fill next in the current collage. 0 means a new set begins.
     */
    private var currentPhotographNumber = 0

    private var cameraView: View? = null

    /**
     * It is set to 1 after a single shot and to 3 after any collage shot.
     */
    var currentViewState = 0

    /**
     * Values 0 to 6 choose the result layout. Any other value only hides the left panel and
     * changes nothing else.
     */
    private var photographType = 0

    private var imageCapture: ImageCapture? = null

    /**
     * Only an exact match with DEFAULT_BACK_CAMERA counts as the back lens. Null or any other
     * selector takes the non-back mirroring default.
     */
    private var lensFacing: CameraSelector? = null


    /**
     * When this is null, every size and position update below is skipped and no error is raised.
     */
    private var layoutParams: FrameLayout.LayoutParams ?= null




    /**
     * Takes one photo and, once it is saved, updates the screen for the active photographType. It
     * throws IllegalStateException if imageCapture was never set. It returns without capturing,
     * and without any callback, when the external cache directory is missing or is not a
     * directory, or when the target file does not exist after createNewFile.
     */
    private fun takePicture() {
        // Get a stable reference of the modifiable image capture use case
        (imageCapture ?: throw IllegalStateException("Camera initialization failed.")).let { imageCapture ->

            // Setup image capture metadata
            val metadata = ImageCapture.Metadata().apply {

                // Mirroring follows the saved preference, whose default depends on the lens
                isReversedHorizontal = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                    // Mirroring is the negation of the stored flag. On the back camera the flag
                    // defaults to true, so photos are not mirrored unless it is set to false. On
                    // any other lens it defaults to false, so photos are mirrored unless it is set
                    // to true.
                    !SPUtils.getInstance().getBoolean("camera_mirror", true)
                } else {
                    !SPUtils.getInstance().getBoolean("camera_mirror", false)
                }

            }

            // Milliseconds are part of the name, so two shots taken within the same second still
            // get different files.
            val dateFormat = "yyyy-MM-dd-HH-mm-ss-SSS"

            // Create time-stamped output file to hold the image
            val photoFile = File(
                externalCacheDir?.let {
                    if (it.exists() && it.isDirectory) {
                        it.absolutePath + String.format("/%s.jpg", SimpleDateFormat(dateFormat).format(System.currentTimeMillis()))
                    } else {
                        null
                    }
                } ?: return
            ).apply {
                // createNewFile leaves an existing file in place and returns false. The exists
                // check below is what decides whether capture goes ahead.
                createNewFile()
                if (!this.exists()) return
            }

            // Setup image capture output
            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
                .setMetadata(metadata)
                .build()

            // Setup image capture listener which is triggered after photo has been taken
            imageCapture.takePicture(
                outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                        // This callback runs on cameraExecutor, not the main thread, so savedUri
                        // is written here and only read inside runOnUiThread below. When saving to
                        // a File the result URI can be null, so the file's own URI is used
                        // instead.
                        this@HomeCamera2Activity.savedUri = outputFileResults.savedUri ?: Uri.fromFile(photoFile)

                        // Show the thumbnail of captured image on the screen

                        runOnUiThread {
                            // View changes happen only on the main thread because the save
                            // callback arrives on cameraExecutor.
                            findViewById<LinearLayout>(R.id.camera_home_camera_left_all).visibility = View.GONE
                            // Each non-zero type is a collage. currentPhotographNumber is the slot
                            // about to be filled. After each shot, layoutParams is moved to the
                            // next cell. After the last slot the counter returns to 0 and the
                            // params return to the first cell, so the next set starts over. If
                            // capture fails, onError leaves the counter alone, so a retry fills
                            // the same slot.
                            when (photographType) {
                                // Single shot. Unlike the collage branches, this one does not hide
                                // camera_home_camera_mark and does not touch layoutParams.
                                0 -> {
                                    currentViewState = 1
                                    Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                        findViewById<ImageView>(R.id.camera_home_camera_image_show)
                                    )
                                    findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                    findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE
                                }
                                // Two full-width rows, each h / 2 high. Example: h = 1600 gives
                                // cells 800 high, and the second cell starts at topMargin 800.
                                1 -> {
                                    currentViewState = 3
                                    layoutParams?.width = cameraSize.width
                                    layoutParams?.height = cameraSize.height / 2

                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE

                                    if (currentPhotographNumber == 0) {
                                        currentPhotographNumber = 1

                                        // Moves the next cell to the bottom half.
                                        layoutParams?.topMargin = cameraSize.height / 2

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_one_camera_image_1) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 1) {
                                        currentPhotographNumber = 0

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_one_camera_image_2) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                        // This is the last slot of the set. Capture controls and
                                        // the preview are hidden and upload is shown. Earlier
                                        // slots keep the switch button visible and keep upload
                                        // hidden.
                                        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE

                                        // The set is complete, so the next cell goes back to the
                                        // top for a new pair.
                                        layoutParams?.gravity = Gravity.TOP
                                        layoutParams?.topMargin = 0
                                    }
                                }
                                // Four quadrants, each w / 2 by h / 2, filled top-left, top-right,
                                // bottom-left, bottom-right.
                                2 -> {
                                    currentViewState = 3
                                    layoutParams?.width = cameraSize.width / 2
                                    layoutParams?.height = cameraSize.height / 2

                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE

                                    if (currentPhotographNumber == 0) {
                                        currentPhotographNumber = 1

                                        // The next cell is the top-right quadrant.
                                        layoutParams?.gravity = Gravity.TOP or Gravity.END

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_1) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 1) {
                                        currentPhotographNumber = 2

                                        layoutParams?.topMargin = cameraSize.height / 2
                                        // A gravity with no vertical part leaves the topMargin to
                                        // set the row. This cell is the bottom-left quadrant.
                                        layoutParams?.gravity = Gravity.START

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_2) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 2) {
                                        currentPhotographNumber = 3

                                        layoutParams?.topMargin = cameraSize.height / 2
                                        // The next cell is the bottom-right quadrant.
                                        layoutParams?.gravity = Gravity.END

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_3) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 3) {
                                        currentPhotographNumber = 0

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_4) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE

                                        // Back to the top-left quadrant for the next set.
                                        layoutParams?.gravity = Gravity.TOP or Gravity.START
                                        layoutParams?.topMargin = 0
                                    }
                                }
                                // Two full-height columns, each w / 2 wide, filled left then
                                // right.
                                3 -> {
                                    currentViewState = 3
                                    layoutParams?.width = cameraSize.width / 2
                                    layoutParams?.height = cameraSize.height

                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE

                                    if (currentPhotographNumber == 0) {
                                        currentPhotographNumber = 1

                                        // The next cell is the right column.
                                        layoutParams?.gravity = Gravity.END

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_three_camera_image_1) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 1) {
                                        currentPhotographNumber = 0

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_three_camera_image_2) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE

                                        // Back to the left column for the next set.
                                        layoutParams?.gravity = Gravity.START
                                        layoutParams?.topMargin = 0
                                    }
                                }
                                // Three full-width rows, each h / 3 high. Example: h = 1500 gives
                                // rows at topMargin 0, 500 and 1000.
                                4 -> {
                                    currentViewState = 3
                                    layoutParams?.width = cameraSize.width
                                    layoutParams?.height = cameraSize.height / 3

                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE

                                    if (currentPhotographNumber == 0) {
                                        currentPhotographNumber = 1

                                        layoutParams?.topMargin = cameraSize.height / 3

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_1) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 1) {
                                        currentPhotographNumber = 2

                                        // This is (h / 3) * 2, so the third row starts exactly two
                                        // row heights down. Example: h = 1600 gives a row height
                                        // of 533 and a margin of 1066; the last 2 pixels of h are
                                        // left uncovered.
                                        layoutParams?.topMargin = cameraSize.height / 3 * 2
                                        layoutParams?.gravity = Gravity.START

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_2) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 2) {
                                        currentPhotographNumber = 0

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_3) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE

                                        layoutParams?.gravity = Gravity.TOP
                                        // Back to the top row for the next set.
                                        layoutParams?.topMargin = 0
                                    }
                                }
                                // One full-width top half, then two bottom quadrants. The
                                // preview's size changes between cells, so the params are applied
                                // to the preview explicitly.
                                5 -> {
                                    currentViewState = 3
                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE

                                    if (currentPhotographNumber == 0) {

                                        layoutParams?.width = cameraSize.width / 2
                                        layoutParams?.height = cameraSize.height / 2
                                        // The preview gets the half-size params here. The gravity
                                        // and margin set below change that same object, not a
                                        // copy.
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams

                                        currentPhotographNumber = 1

                                        // The next cell is the bottom-left quadrant.
                                        layoutParams?.gravity = Gravity.START
                                        layoutParams?.topMargin = cameraSize.height / 2

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_1) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 1) {

                                        layoutParams?.width = cameraSize.width / 2
                                        layoutParams?.height = cameraSize.height / 2
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams

                                        currentPhotographNumber = 2

                                        // The next cell is the bottom-right quadrant.
                                        layoutParams?.gravity = Gravity.END
                                        layoutParams?.topMargin = cameraSize.height / 2

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_2) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 2) {
                                        currentPhotographNumber = 0

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_3) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE

                                        layoutParams?.gravity = Gravity.TOP
                                        layoutParams?.topMargin = 0
                                        // After the third shot the params go back to a full-width
                                        // top half, matching the first cell of this type. The
                                        // first photo fills the top half and the next two fill the
                                        // bottom quarters.
                                        layoutParams?.width = cameraSize.width
                                        layoutParams?.height = cameraSize.height / 2
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                                    }
                                }
                                // Two columns by three rows of w / 2 by h / 3 cells, filled row by
                                // row from left to right.
                                6 -> {
                                    currentViewState = 3
                                    layoutParams?.width = cameraSize.width / 2
                                    layoutParams?.height = cameraSize.height / 3

                                    findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.camera_home_camera_image_return).visibility = View.VISIBLE

                                    if (currentPhotographNumber == 0) {
                                        currentPhotographNumber = 1

                                        // The next cell is the top-right one.
                                        layoutParams?.gravity = Gravity.TOP or Gravity.END

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_1) as ImageView)
                                        )

                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 1) {
                                        currentPhotographNumber = 2

                                        // The next cell is the middle row, left side.
                                        layoutParams?.topMargin = cameraSize.height / 3
                                        layoutParams?.gravity = Gravity.START

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_2) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 2) {
                                        currentPhotographNumber = 3

                                        layoutParams?.topMargin = cameraSize.height / 3
                                        // The next cell is the middle row, right side.
                                        layoutParams?.gravity = Gravity.END

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_3) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 3) {
                                        currentPhotographNumber = 4

                                        // The next cell is the bottom row, left side, at (h / 3) *
                                        // 2.
                                        layoutParams?.topMargin = cameraSize.height / 3 * 2
                                        layoutParams?.gravity = Gravity.START

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_4) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 4) {
                                        currentPhotographNumber = 5

                                        layoutParams?.topMargin = cameraSize.height / 3 * 2
                                        // The next cell is the bottom row, right side.
                                        layoutParams?.gravity = Gravity.END

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_5) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.GONE
                                    } else if (currentPhotographNumber == 5) {
                                        currentPhotographNumber = 0

                                        Glide.with(this@HomeCamera2Activity).load(savedUri).into(
                                            (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_6) as ImageView)
                                        )
                                        findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.GONE
                                        findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.camera_home_camera_image_upload).visibility = View.VISIBLE

                                        // All six slots are filled, so the params go back to the
                                        // top-left cell.
                                        layoutParams?.gravity = Gravity.TOP or Gravity.START
                                        layoutParams?.topMargin = 0
                                    }

                                }
                                else -> {}
                            }
                        }
                    }

                    override fun onError(exception: ImageCaptureException) {
                        // A failed capture only logs the error. The screen, savedUri and the slot
                        // counter stay as they were.
                        exception.printStackTrace()
                    }
                })
        }
    }
}
