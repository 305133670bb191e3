/*
 * Drives HomeCamera2Activity under Robolectric on StandInCamera, with the camera session, image,
 * surface view and region decoder shadowed and Geocoder answered by PlaceGeocoder. Controls are
 * pressed through tap(), which waits out the screen's one-second click filter in wall-clock time
 * and then advances the main looper. Conditions are awaited through until(), which settles 10 ms
 * of device time per round. The active lens is read from StandInSession.streaming, so opening,
 * rebinding and flipping the camera are all observed by polling lens(). setUp installs the camera,
 * grants CAMERA, mounts external storage and denies all-files access. Tests that save grant that
 * access themselves.
 */
package com.galrilor.camera.jiaoshe.camera.home

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galrilor.camera.jiaoshe.camera.HomeCamera2Activity
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.dialog.Mark2Dialog
import com.galrilor.camera.jiaoshe.camera.dialog.MarkLocationTipDialog
import com.galrilor.camera.jiaoshe.dialog.StorePermissionDialog
import com.galrilor.camera.jiaoshe.dialog.TopPermissionDialog
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubdevice.PictureStore
import stubdevice.StandInCamera
import stubdevice.StandInImage
import stubdevice.StandInRegionDecoder
import stubdevice.StandInSession
import stubdevice.StandInSurfaceView
import java.io.File
import java.time.Clock
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.util.Locale

/** The camera screen's jobs, started by its intent, on the stand-in camera (StandInCamera.kt). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInSession::class, StandInImage::class, StandInSurfaceView::class, StandInRegionDecoder::class, PlaceGeocoder::class])
class HomeCameraTest {
    /**
     * A getter rather than a stored field, so it is read from RuntimeEnvironment on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: HomeCamera2Activity
    /**
     * Holds the wall-clock time of the last tap on each view id. tap() reads it to space repeated
     * taps beyond the click filter.
     */
    private val lastTap = mutableMapOf<Int, Long>()

    @Before
    fun setUp() {
        StandInCamera.install(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.addExternalDir("sdcard")
        // All-files access starts denied. The burst test relies on this to see the storage dialog,
        // and saving tests grant it explicitly.
        allFilesAccess(false)
    }

    @After
    fun tearDown() {
        val done = ProcessCameraProvider.shutdown()
        until("CameraX shut down") { done.isDone }
        // Glide keeps a process-wide instance, so it is torn down after each test to keep its
        // state from reaching the next one.
        Glide.tearDown()
    }

    @Test
    fun opensOnTheFrontCameraAt3To4AndBackCloses() {
        open()
        val preview = v<PreviewView>(R.id.camera_home_camera_previewView)
        until("preview streaming") { preview.previewStreamState.value == PreviewView.StreamState.STREAMING }
        assertEquals(CameraSelector.LENS_FACING_FRONT, lens())
        assertEquals(activity.screenWidth, preview.layoutParams.width)
        // Height is ratio4To3 times the screen width, truncated by toInt, while the width is the
        // full screen width.
        assertEquals((activity.ratio4To3 * activity.screenWidth).toInt(), preview.layoutParams.height)
        assertEquals("3:4", v<TextView>(R.id.camera_home_camera_image_proportion).text.toString())
        tap(R.id.camera_home_camera_image_back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ratioCyclesAndRebindsAndSwitchFlipsTheLens() {
        open()
        val w = activity.screenWidth
        val preview = v<PreviewView>(R.id.camera_home_camera_previewView)
        // The ratio button cycles 3:4 → 1:1 → 9:16 → full → 3:4. Each step sets a new preview
        // height, with full using the screen height, and must open a new session that still
        // streams the front lens.
        for ((label, height) in listOf("1:1" to w, "9:16" to (activity.ratio16To9 * w).toInt(),
                "full" to activity.screenHeight, "3:4" to (activity.ratio4To3 * w).toInt())) {
            // The session count is taken before the tap, so a rebind is proven by the count
            // rising.
            val sessions = StandInSession.opened
            tap(R.id.camera_home_camera_image_proportion)
            assertEquals(label, v<TextView>(R.id.camera_home_camera_image_proportion).text.toString())
            assertEquals(height, preview.layoutParams.height)
            until("rebound after $label") { StandInSession.opened > sessions && lens() == CameraSelector.LENS_FACING_FRONT }
        }
        // Each switch tap flips the lens, back and then front again, each checked by polling.
        tap(R.id.camera_home_camera_image_switch)
        until("back camera") { lens() == CameraSelector.LENS_FACING_BACK }
        tap(R.id.camera_home_camera_image_switch)
        until("front camera") { lens() == CameraSelector.LENS_FACING_FRONT }
    }

    @Test
    fun withoutCameraPermissionTheRatioButtonAsksForItFirst() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        // The screen is built directly instead of through open(), because open waits for a
        // streaming lens that never comes without the permission.
        activity = Robolectric.buildActivity(HomeCamera2Activity::class.java, intent()).setup().get()
        tap(R.id.camera_home_camera_image_proportion)
        // The label stays 3:4 because, without CAMERA, the tap shows TopPermissionDialog and
        // requests the permission instead of cycling.
        assertEquals("3:4", v<TextView>(R.id.camera_home_camera_image_proportion).text.toString())
        assertTrue(ShadowDialog.getLatestDialog() is TopPermissionDialog)
        assertEquals(listOf(Manifest.permission.CAMERA),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun shutterShowsThePhotoRetakeReturnsAndSaveWritesItWithTheMark() {
        open()
        shoot()
        // After a shot, the completed photo and its return control replace the shutter and the
        // live preview.
        assertTrue(shown(R.id.camera_home_camera_complete_all) && shown(R.id.camera_home_camera_image_return))
        assertFalse(shown(R.id.camera_home_camera_image_take_picture) || shown(R.id.camera_home_camera_previewView))
        tap(R.id.camera_home_camera_image_return)
        // The extra 300 ms lets work posted by the return run before the views are checked.
        settle(300)
        assertFalse(shown(R.id.camera_home_camera_complete_all))
        assertTrue(shown(R.id.camera_home_camera_image_take_picture) && shown(R.id.camera_home_camera_previewView))
        // No drawable means the shown photo was cleared on return.
        assertNull(v<ImageView>(R.id.camera_home_camera_image_show).drawable)

        // Mark 0 is chosen before shooting again, so the saved picture should carry it.
        pickMark(0)
        shoot()
        allFilesAccess(true)
        // The store is installed just before upload, so the newest row is this save.
        PictureStore.install()
        tap(R.id.camera_home_camera_image_upload)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        val gallery = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
        // moveToLast takes the newest row, and column 1 is read as its file path.
        val saved = File(gallery.apply { moveToLast() }.getString(1))
        // The file must lie under DCIM/<app name> on external storage.
        assertEquals(File(Environment.getExternalStorageDirectory(), "DCIM/" + app.getString(R.string.app_name)), saved.parentFile)
        val photo = BitmapFactory.decodeFile(saved.path)
        val shown = v<ImageView>(R.id.camera_home_camera_image_show)
        // The saved picture has the shown ImageView's pixel size, so the mark is composed at the
        // screen's scale.
        assertEquals(shown.width to shown.height, photo.width to photo.height)
        assertTrue(0xFF176DB6.toInt() in colours(photo)) // mark 1's blue over the picture
    }

    @Test
    fun burstAsksForStorageCountsDownAndSavesOnePhotoASecond() {
        open()
        // One tap sets burst mode to 5 shots. The shutter then asks for storage through
        // StorePermissionDialog, because all-files access is still denied, and no countdown
        // starts.
        tap(R.id.camera_home_camera_image_continuous)
        tap(R.id.camera_home_camera_image_take_picture)
        assertTrue(ShadowDialog.getLatestDialog() is StorePermissionDialog)
        assertFalse(shown(R.id.camera_home_camera_chronometer))
        ShadowDialog.getLatestDialog().dismiss()

        allFilesAccess(true)
        // Device time is taken before the shutter tap, and every later deadline is measured from
        // this point.
        val start = SystemClock.uptimeMillis()
        // Settling 500 ms lets the countdown and the cancel control appear before they are
        // checked.
        tap(R.id.camera_home_camera_image_take_picture, settle = 500)
        assertTrue(shown(R.id.camera_home_camera_image_cancel) && !shown(R.id.camera_home_camera_image_take_picture))
        val first = count()
        settle(3000)
        // After 3 s the countdown must have dropped below its first reading without going under 0.
        assertTrue("$first then ${count()}", count() in 0 until first)
        // By 5.1 s after the tap the countdown has ended and the shots follow.
        settleTo(start + 5100)
        assertFalse(shown(R.id.camera_home_camera_chronometer))
        for (shot in 1..5) {
            // Shot n must be absent 100 ms before start + 5 s + n s, then appear within 800 ms of
            // device time. For example, shot 1 is absent at 5900 ms and present by about 6700 ms.
            settleTo(start + 5000 + shot * 1000L - 100)
            assertEquals(shot - 1, photos().size)
            until("photo $shot", 800) { photos().size == shot }
        }
        until("burst done") { shown(R.id.camera_home_camera_image_take_picture) }
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // More than 10 sampled colours means each saved photo holds picture content and is not
        // blank.
        for (photo in photos()) assertTrue(photo.name, colours(BitmapFactory.decodeFile(photo.path)).size > 10)
    }

    @Test
    fun jigsawFillsEachCellInTurnAndTheArrowLeavesTheMode() {
        open()
        // Jigsaw mode shows the layout and exit controls and hides burst and mark.
        tap(R.id.camera_home_camera_image_jigsaw)
        assertTrue(shown(R.id.camera_home_camera_image_palaces) && shown(R.id.camera_home_camera_jigsaw_return))
        assertFalse(shown(R.id.camera_home_camera_image_continuous) || shown(R.id.camera_ll_shuiyin))
        tap(R.id.camera_home_camera_image_palaces)
        val popup = shadowOf(app).latestPopupWindow
        val grids = listOf(R.id.camera_popup_jigsaw_one, R.id.camera_popup_jigsaw_two, R.id.camera_popup_jigsaw_three,
            R.id.camera_popup_jigsaw_four, R.id.camera_popup_jigsaw_five, R.id.camera_popup_jigsaw_six)
            .map { popup.contentView.findViewById<CheckedTextView>(it) }
        assertTrue(popup.isShowing)
        // The first layout is checked when the popup opens.
        assertEquals(listOf(true, false, false, false, false, false), grids.map { it.isChecked })
        // Choosing the second layout closes the popup. Its four cells are then filled in order,
        // one per shot.
        grids[1].performClick()
        settle()
        assertFalse(popup.isShowing)
        val cells = listOf(R.id.camera_type_two_camera_image_1, R.id.camera_type_two_camera_image_2,
            R.id.camera_type_two_camera_image_3, R.id.camera_type_two_camera_image_4).map { v<ImageView>(it) }
        for ((i, cell) in cells.withIndex()) {
            assertTrue(shown(R.id.camera_home_camera_image_take_picture))
            tap(R.id.camera_home_camera_image_take_picture)
            until("cell ${i + 1}") { cell.drawable != null }
            // Each shot fills exactly the next cell, leaving every later cell empty.
            assertTrue(cells.drop(i + 1).all { it.drawable == null })
        }
        // After the last cell, the view state is 3 and upload replaces the shutter.
        assertEquals(3, activity.currentViewState)
        assertTrue(shown(R.id.camera_home_camera_image_upload) && !shown(R.id.camera_home_camera_image_take_picture))

        tap(R.id.camera_home_camera_image_return)
        settle(300)
        // Leaving jigsaw mode resets photographType to 0, restores burst and mark, and empties the
        // cell frame.
        tap(R.id.camera_home_camera_jigsaw_return)
        assertFalse(activity.isJigsawed)
        assertEquals(0, activity.photographType)
        assertTrue(shown(R.id.camera_home_camera_image_continuous) && shown(R.id.camera_ll_shuiyin))
        assertFalse(shown(R.id.camera_home_camera_image_palaces) || shown(R.id.camera_home_camera_jigsaw_return))
        assertEquals(0, v<FrameLayout>(R.id.camera_home_camera_frame_show).childCount)
    }

    @Test
    fun markSheetOffersFifteenMarksAndTheChosenOneDragsAndRemoves() {
        open()
        // Picking list position 2 makes curMode's type 3, so type is position + 1 here.
        val sheet = pickMark(2)
        val marks = v<FrameLayout>(R.id.camera_home_camera_mark)
        assertEquals(15, sheet.findViewById<RecyclerView>(R.id.camera_recycler_view)!!.adapter!!.itemCount)
        assertFalse(sheet.isShowing)
        assertEquals(3, activity.curMode!!.type)
        assertEquals(1, marks.childCount)
        val mark = marks.getChildAt(0)
        assertEquals("我在这里", mark.findViewById<TextView>(R.id.camera_tv_location).text.toString())

        val lp = mark.layoutParams as ViewGroup.MarginLayoutParams
        val (left, top) = lp.leftMargin to lp.topMargin
        // The touch goes down at (100,100), moves to (130,50) and lifts there. The margins shift
        // by 30 and -50 px, and curMode keeps the new left and top.
        drag(mark, 30f, -50f)
        assertEquals(left + 30 to top - 50, lp.leftMargin to lp.topMargin)
        assertEquals(lp.leftMargin to lp.topMargin, activity.curMode!!.left to activity.curMode!!.top)

        tap(R.id.camera_ll_shuiyin)
        assertTrue(sheet.isShowing)
        // The sheet's off control removes the mark view and clears curMode.
        sheet.findViewById<View>(R.id.camera_iv_off)!!.performClick()
        assertEquals(0, marks.childCount)
        assertNull(activity.curMode)
    }

    @Test
    fun locationShowsTheTipWithoutAMarkElseStoresCityAndAreaOnTheMark() {
        open()
        // Without a mark, the location button only shows MarkLocationTipDialog, which the cancel
        // button closes.
        tap(R.id.camera_ll_weizhi_nom)
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip is MarkLocationTipDialog && tip.isShowing)
        tip.findViewById<View>(R.id.camera_bt_cancle).performClick()

        pickMark(0)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The last GPS fix and PlaceGeocoder's single address feed the lookup. The mark text joins
        // locality and subLocality with a middle dot.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.259; longitude = 120.130; time = System.currentTimeMillis()
        })
        PlaceGeocoder.places = listOf(Address(Locale.CHINA).apply {
            adminArea = "浙江省"; locality = "杭州市"; subLocality = "西湖区"; postalCode = "310000"
        })
        // With settle set to 0, the progress bar can be seen before the lookup finishes.
        tap(R.id.camera_ll_weizhi_nom, settle = 0)
        assertTrue(shown(R.id.camera_pb_weizhi_progress))
        // The joined place is also stored in MmkvUtil under location_city_aoiname.
        until("located") { MmkvUtil.getString("location_city_aoiname") == "杭州市·西湖区" }
        assertFalse(shown(R.id.camera_pb_weizhi_progress))
        val mark = v<FrameLayout>(R.id.camera_home_camera_mark).getChildAt(0)
        assertEquals("杭州市·西湖区", mark.findViewById<TextView>(R.id.camera_tv_location).text.toString())
    }

    @Test
    fun burstCountCyclesOneFiveTenAndTheTipCloseGoesBackToOne() {
        open()
        // The count cycles 1 → 5 → 10 → 1. The tip is shown only above 1, and the mark and
        // location buttons only at 1.
        for ((times, tip) in listOf(5 to "5张连拍模式", 10 to "10张连拍模式", 1 to "")) {
            tap(R.id.camera_home_camera_image_continuous)
            assertEquals(times, activity.photographTimes)
            assertEquals(tip, v<TextView>(R.id.camera_home_camera_tip_continuous_model).text.toString())
            assertEquals(times > 1, shown(R.id.camera_home_camera_tip_continuous))
            assertEquals(times == 1, shown(R.id.camera_ll_shuiyin) && shown(R.id.camera_ll_weizhi))
        }
        tap(R.id.camera_home_camera_image_continuous)
        // With 5 set, the tip's close control drops the count back to 1.
        tap(R.id.camera_home_camera_tip_close)
        assertEquals(1, activity.photographTimes)
        assertFalse(shown(R.id.camera_home_camera_tip_continuous))
        assertTrue(shown(R.id.camera_ll_shuiyin))
    }

    @Test
    fun cancelStopsTheCountdownAndBringsTheShutterBack() {
        open()
        allFilesAccess(true)
        tap(R.id.camera_home_camera_image_continuous)
        // Two seconds into the countdown it reads between 1 and 4.
        tap(R.id.camera_home_camera_image_take_picture, settle = 2000)
        assertTrue(shown(R.id.camera_home_camera_chronometer) && count() in 1..4)
        tap(R.id.camera_home_camera_image_cancel)
        // Eight seconds is past the time the first shot would have been due, so an empty folder
        // proves none was taken.
        settle(8000)
        assertTrue(photos().isEmpty())
        assertFalse(shown(R.id.camera_home_camera_chronometer) || shown(R.id.camera_home_camera_image_cancel))
        assertTrue(shown(R.id.camera_home_camera_image_take_picture) && shown(R.id.camera_home_camera_tip_continuous))
    }

    @Test
    fun jigsawOneOverTwoFillsTheTopThenBottomLeftThenBottomRight() {
        open()
        tap(R.id.camera_home_camera_image_jigsaw)
        tap(R.id.camera_home_camera_image_palaces)
        // Layout five is one cell over two, and it is chosen straight from the popup.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.camera_popup_jigsaw_five).performClick()
        val size = activity.cameraSize
        val preview = v<PreviewView>(R.id.camera_home_camera_previewView)
        fun window() = (preview.layoutParams as FrameLayout.LayoutParams).let { listOf(it.width, it.height, it.gravity, it.topMargin) }
        // The first window is full width and half height.
        assertEquals(listOf(size.width, size.height / 2), window().take(2))
        // After each shot the window moves: bottom left at half width, then bottom right, then
        // back to the top. For example, with a 1080 × 1440 cameraSize, the second window is 540 ×
        // 720 with a 720 top margin.
        val next = listOf(listOf(size.width / 2, size.height / 2, Gravity.START, size.height / 2),
            listOf(size.width / 2, size.height / 2, Gravity.END, size.height / 2),
            listOf(size.width, size.height / 2, Gravity.TOP, 0))
        val cells = listOf(R.id.camera_type_five_camera_image_1, R.id.camera_type_five_camera_image_2,
            R.id.camera_type_five_camera_image_3).map { v<ImageView>(it) }
        for (i in 0..2) {
            tap(R.id.camera_home_camera_image_take_picture)
            until("cell ${i + 1}") { cells[i].drawable != null }
            assertEquals(next[i], window())
        }
        assertFalse(shown(R.id.camera_home_camera_previewView))
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun jigsawAt9To16SavesEveryCellWhole() {
        open()
        // Two taps go 3:4 → 1:1 → 9:16.
        repeat(2) { tap(R.id.camera_home_camera_image_proportion) }
        assertEquals("9:16", v<TextView>(R.id.camera_home_camera_image_proportion).text.toString())
        tap(R.id.camera_home_camera_image_jigsaw)
        // At 9:16 the jigsaw starts with the two type_one cells, without choosing a layout.
        val cells = listOf(R.id.camera_type_one_camera_image_1, R.id.camera_type_one_camera_image_2).map { v<ImageView>(it) }
        for ((i, cell) in cells.withIndex()) {
            tap(R.id.camera_home_camera_image_take_picture)
            until("cell ${i + 1}") { cell.drawable != null }
        }
        allFilesAccess(true)
        PictureStore.install()
        tap(R.id.camera_home_camera_image_upload)
        val gallery = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
        val photo = BitmapFactory.decodeFile(gallery.apply { moveToLast() }.getString(1))
        // The saved picture is cameraSize wide and as tall as both cell heights added together, so
        // neither cell is cropped.
        assertEquals(activity.cameraSize.width to cells.sumOf { it.layoutParams.height }, photo.width to photo.height)
    }

    private fun intent() = Intent(app, HomeCamera2Activity::class.java)

    private fun open() {
        activity = Robolectric.buildActivity(HomeCamera2Activity::class.java, intent()).setup().get()
        // open returns only once some lens streams.
        until("camera open") { lens() != null }
    }

    /** The lens of the camera that streams to the screen, or null. */
    private fun lens() = when (StandInSession.streaming) {
        "0" -> CameraSelector.LENS_FACING_BACK
        "1" -> CameraSelector.LENS_FACING_FRONT
        else -> null
    }

    private fun shoot() {
        tap(R.id.camera_home_camera_image_take_picture)
        // View state 1 together with a drawable means the taken photo is on screen.
        until("photo shown") { activity.currentViewState == 1 && v<ImageView>(R.id.camera_home_camera_image_show).drawable != null }
    }

    private fun pickMark(position: Int): Mark2Dialog {
        tap(R.id.camera_ll_shuiyin)
        val sheet = ShadowDialog.getLatestDialog() as Mark2Dialog
        // Settling after the sheet shows lets its list bind, so the view holder at the position
        // exists.
        settle()
        sheet.findViewById<RecyclerView>(R.id.camera_recycler_view)!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
        return sheet
    }

    private fun drag(view: View, dx: Float, dy: Float) {
        // All three events share down time t, with the move and the up at 50 and 60 ms after it.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100f + dx, 100f + dy, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100f + dx, 100f + dy, 0))
        settle()
    }

    /** The app's all-files access (Android 11+ storage), as the system settings screen grants it. */
    private fun allFilesAccess(allowed: Boolean) {
        // Denial is written as MODE_ERRORED, and a grant as MODE_ALLOWED, for the app's own uid
        // and package.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    }

    /** The colours of a picture, sampled on a grid: the test card has many, a blank picture one. */
    private fun colours(picture: Bitmap) =
        (0 until picture.width step 8).flatMap { x -> (0 until picture.height step 8).map { y -> picture.getPixel(x, y) } }.toSet()

    /** The seconds the countdown shows. */
    private fun count() = v<TextView>(R.id.camera_home_camera_chronometer).text.toString().toInt()

    /**
     * A missing output folder gives an empty list instead of null.
     */
    private fun photos() = File(activity.outputDirectory).listFiles()?.toList().orEmpty()

    private fun <T : View> v(id: Int): T = activity.findViewById(id)

    private fun shown(id: Int) = v<View>(id).isShown

    /** Taps a control; its click filter drops taps on the same control less than 1 s apart in real time. */
    private fun tap(id: Int, settle: Long = 200) {
        // Sleeps in real time until 1100 ms after the last tap on this id, 100 ms past the filter.
        // When that time has already passed, the value is zero or negative and sleep returns at
        // once.
        lastTap[id]?.let { TimeUnit.MILLISECONDS.sleep(it + 1100 - realNow()) }
        v<View>(id).performClick()
        lastTap[id] = realNow()
        if (settle > 0) settle(settle)
    }

    /** Lets [ms] of the device's time pass, each task at its time, giving the camera's threads real time to follow. */
    private fun settle(ms: Long = 200) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + ms
        // Tasks already due run first, even when ms is zero or negative.
        looper.idle()
        while (SystemClock.uptimeMillis() < end) {
            val now = SystemClock.uptimeMillis()
            val next = looper.nextScheduledTaskTime.toMillis()
            // Each round advances to the next due task, the end, or 50 ms ahead, whichever comes
            // first. For example, at now 1000 with end 1200 and a task at 1030, it idles 30 ms.
            looper.idleFor(Duration.ofMillis((if (next > now) minOf(next, end, now + 50) else minOf(end, now + 50)) - now))
            // The 15 ms real sleep gives the camera's own threads time to post their results.
            TimeUnit.MILLISECONDS.sleep(15)
        }
    }

    /** Wall-clock time: the JDK's own clock, which Robolectric does not replace in test code. */
    private fun realNow() = Clock.systemUTC().millis()

    /**
     * A time already past makes ms negative, so only the looper's due tasks run.
     */
    private fun settleTo(time: Long) = settle(time - SystemClock.uptimeMillis())

    private fun until(what: String, ms: Long = 20000, done: () -> Boolean) {
        var waited = 0L
        while (!done()) {
            // The limit counts device time in 10 ms steps. Real time runs longer, since each
            // settle also sleeps.
            check(waited < ms) { "timed out waiting for $what" }
            settle(10)
            waited += 10
        }
    }
}

/** The phone's geocoding service: answers every position with [places]. */
@Implements(Geocoder::class)
class PlaceGeocoder {
    companion object {
        /**
         * Kept in the companion so tests set it once and every geocoder shadow answers with it.
         */
        var places: List<Address> = emptyList()

        @JvmStatic
        @Implementation
        fun isPresent() = true
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = places.take(maxResults)
}
