/*
 * Robolectric tests of the home tab's tools, run against a stub store of three device pictures.
 * They cover choosing photos in the album for the puzzle, nine-grid crop and watermark tools,
 * making and saving puzzles, cropping, placing a location watermark, and the puzzle picker. setUp
 * routes Rx's computation scheduler to a TestScheduler, loads the pictures and turns all-files
 * access on; tearDown undoes the scheduler hook and ARouter. Screens are opened by intent or
 * reached by tapping through. Outcomes are read from started intents, toasts, dialogs and the
 * files written under DCIM.
 */
package com.galrilor.camera.jiaoshe.camera.album

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocationClient
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrilor.camera.jiaoshe.AppStart
import com.galrilor.camera.jiaoshe.R
import com.galrilor.camera.jiaoshe.camera.ChoosePictureBaseActivity
import com.galrilor.camera.jiaoshe.camera.CropBaseActivity
import com.galrilor.camera.jiaoshe.camera.HomeCamera2Activity
import com.galrilor.camera.jiaoshe.camera.LifePhotoAlbumActivity
import com.galrilor.camera.jiaoshe.camera.LifeTrackFragment
import com.galrilor.camera.jiaoshe.camera.PuzzleBaseActivity
import com.galrilor.camera.jiaoshe.camera.WatermarkActivity
import com.galrilor.camera.jiaoshe.camera.bean.ChoosePicBean
import com.galrilor.camera.jiaoshe.camera.bean.PhotoAlbumBean
import com.galrilor.camera.jiaoshe.camera.dialog.Mark2Dialog
import com.galrilor.camera.jiaoshe.camera.dialog.SuccessfullySavedDialog
import com.galrilor.camera.jiaoshe.camera.edit.RasterCanvas
import com.galrilor.camera.jiaoshe.camera.edit.albumFiles
import com.galrilor.camera.jiaoshe.camera.edit.allFilesAccess
import com.galrilor.camera.jiaoshe.camera.edit.idleUntil
import com.galrilor.camera.jiaoshe.camera.edit.readImage
import com.galrilor.camera.jiaoshe.camera.edit.relayout
import com.galrilor.camera.jiaoshe.camera.home.PlaceGeocoder
import com.galrilor.camera.jiaoshe.camera.utils.WTLocationUtils
import com.galrilor.camera.jiaoshe.camera.widget.CropView
import com.galrilor.camera.jiaoshe.camera.widget.WatermarkView
import com.galrilor.camera.jiaoshe.dialog.StorePermissionDialog
import com.galrilor.camera.jiaoshe.ext.AppConfig
import com.galrilor.camera.jiaoshe.notebook.NotebookActivity
import com.galrilor.camera.jiaoshe.ui.mine.SettingActivity
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.SizeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import stubdevice.PictureStore
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.time.Duration
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.min

/** The home tab's jobs on the device's photos (320x240, 240x360 and 300x300): album, puzzle, nine-grid crop, location watermark. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlaceGeocoder::class, RasterCanvas::class])
class HomeTabTest {
    /** The app's buttons drop a second tap within a second (Rx throttleFirst); tests move this clock on instead of sleeping. */
    private val clock = TestScheduler()
    /**
     * A getter, so the Application is read on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Paths from PictureStore.withPictures in setUp, in store order. The tests treat index 0, 1
     * and 2 as the 320x240, 240x360 and 300x300 pictures.
     */
    private lateinit var pictures: List<String>

    @Before fun setUp() {
        // Set before any screen is built, so the throttleFirst operators the screens create take
        // this clock as their scheduler.
        RxJavaHooks.setOnComputationScheduler { clock }
        pictures = PictureStore.withPictures()
        // Each test starts with all-files access on; the permission test turns it off.
        allFilesAccess(true)
    }

    /**
     * Resetting the hooks keeps the TestScheduler out of later tests. Destroying ARouter lets a
     * later setup bind it to its own Application.
     */
    @After fun tearDown() { RxJavaHooks.reset(); ARouter.getInstance().destroy() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Moving the clock two seconds first puts each tap past the one-second throttle window, so a
     * repeat tap on the same button is not dropped. idle then runs what the click posted.
     */
    private fun tap(v: View) { clock.advanceTimeBy(2, TimeUnit.SECONDS); v.performClick(); idle() }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun started() = shadowOf(app).nextStartedActivity
    /**
     * setup takes the activity through create, start and resume with the given intent, and the
     * idle runs the work they posted.
     */
    private inline fun <reified T : Activity> open(intent: Intent): T = Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }
    /**
     * Sends one event at time zero, with x and y relative to the view it is sent to.
     */
    private fun touch(v: View, action: Int, x: Int, y: Int) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))
    /**
     * listFiles gives null when the folder does not exist, and that is read here as no files.
     */
    private fun savedInDcim() = File(Environment.getExternalStorageDirectory(), "DCIM/拍照相机").listFiles()?.toList() ?: emptyList()

    /** The next picture the store takes (storage mounted) gets a stream that fails on each write, as on a full disk. */
    private fun failNextWrite() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Counts the image rows now, because the failing stream is registered only for id count+1.
        // This relies on the store handing out image ids in sequence, so the next insert gets that
        // id.
        val rows = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count }
        shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows + 1L),
            object : OutputStream() { override fun write(b: Int) = throw IOException("no space left on device") })
    }

    /** Taps the view with the id in the row at the position, once the list has laid that row out. */
    private fun tapRow(list: RecyclerView, position: Int, id: Int) {
        // Rows are bound after more looper work, so it waits until the holder exists and lays the
        // list out again before tapping.
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        relayout(list)
        tap(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id))
    }

    /** The album as the home tab opens it, for a content type (1 puzzle, 2 nine-grid, 3 watermark). */
    private fun album(contentType: Int) = open<LifePhotoAlbumActivity>(Intent().putExtra("contentType", contentType))

    private fun grid(album: Activity) = album.findViewById<RecyclerView>(R.id.camera_rv_photo_album)

    /**
     * The adapter's live data list, so its isChoose flags show the current ticks.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(album: Activity) = (grid(album).adapter as BaseQuickAdapter<PhotoAlbumBean, *>).data

    private fun choose(album: Activity, position: Int) = tapRow(grid(album), position, R.id.camera_iv_choose_state)

    /** The main screen after consent and guide; its first tab is the home tab. */
    private fun homeTab(): LifeTrackFragment {
        // Consent and the guide flag are saved first, so the launch goes straight to the main
        // screen without dialog or guide.
        AppConfig.saveAgreement(true)
        MmkvUtil.set("is_guide", true)
        val main = AppStart.launch() as FragmentActivity
        // single fails the test unless exactly one LifeTrackFragment is attached.
        return main.supportFragmentManager.fragments.filterIsInstance<LifeTrackFragment>().single()
    }

    /**
     * Each of the three top tiles starts its own screen. The three tool tiles each start the
     * album, with contentType 1, 2 and 3 in tile order.
     */
    @Test
    fun homeTilesOpenSettingsCameraNotebookAndTheAlbumForEachTool() {
        // ARouter keeps the Application of the test that set it up first: set it up with this one.
        ARouter.getInstance().destroy()
        // onCreate runs again so the Application's setup, ARouter included, is done on this test's
        // Application.
        app.onCreate()
        val home = homeTab().requireView()
        for ((tile, screen) in listOf(R.id.camera_im_setting to SettingActivity::class.java,
                R.id.camera_v_top to HomeCamera2Activity::class.java, R.id.camera_iv_fun4 to NotebookActivity::class.java)) {
            tap(home.findViewById(tile))
            // These starts come after further looper work, so it waits until a start is queued
            // before reading it.
            idleUntil { shadowOf(app).peekNextStartedActivity() != null }
            assertEquals(screen.name, started().component!!.className)
        }
        listOf(R.id.camera_iv_fun1, R.id.camera_iv_fun2, R.id.camera_iv_fun3).forEachIndexed { index, tile ->
            tap(home.findViewById(tile))
            val album = started()
            assertEquals(LifePhotoAlbumActivity::class.java.name, album.component!!.className)
            assertEquals(index + 1, album.getIntExtra("contentType", 0))
        }
    }

    /**
     * For each tool tile there is a refused round and then a granted round, through the
     * store-permission dialog and the system settings screen.
     */
    @Test
    fun withoutAllFilesAccessEachTileAsksAndItsAlbumOpensOnlyOnceGranted() {
        allFilesAccess(false)
        val home = homeTab()
        val main = home.requireActivity()
        listOf(R.id.camera_iv_fun1, R.id.camera_iv_fun2, R.id.camera_iv_fun3).forEachIndexed { index, tile ->
            for (granted in listOf(false, true)) {
                // Access is off at the start of each round, so the tap always shows the dialog.
                allFilesAccess(false)
                tap(home.requireView().findViewById(tile))
                // bt_quit on that dialog starts the all-files-access settings screen for a result.
                tap((ShadowDialog.getLatestDialog() as StorePermissionDialog).findViewById(R.id.bt_quit))
                val settings = shadowOf(main).nextStartedActivityForResult
                assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)
                allFilesAccess(granted)
                // Both rounds return RESULT_OK, so what follows depends only on the access state
                // set just before: either the album opens with the tile's contentType, or the
                // denied toast shows.
                shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null)
                idle()
                if (granted) assertEquals(index + 1, started().getIntExtra("contentType", 0)) else assertEquals("无法使用文件权限", toast())
            }
        }
    }

    /**
     * The puzzle album needs two to six picks, refuses a seventh, and passes the remaining picks
     * to the puzzle screen.
     */
    @Test
    fun puzzleAlbumTakesTwoToSixAndHandsThemOnInAlbumOrder() {
        // Four more pictures, 220, 240, 260 and 280 px wide by 150 high, give seven rows in all.
        val all = pictures + (1..4).map { PictureStore.current.add("more$it", 200 + 20 * it, 150) }
        val album = album(1)
        assertEquals(all, rows(album).map { it.path })
        assertEquals("请选择2-6张图片", text(album, R.id.camera_choose_picture_tip))
        tap(album.findViewById(R.id.camera_rl_pintu))
        // Asking for a puzzle with no pick gives the at-least-two toast, and the album stays open.
        assertEquals("请选择至少2张图片", toast())
        assertFalse(album.isFinishing)

        (0 until 6).forEach { choose(album, it) }
        // Picks 0 to 5 fill the limit of six.
        assertEquals("6", text(album, R.id.camera_choose_picture_selected_quantity))
        choose(album, 6)
        // The seventh pick is refused with the maximum toast, and row 6 stays unticked.
        assertEquals("最多支持选择6张", toast())
        assertEquals(listOf(true, true, true, true, true, true, false), rows(album).map { it.isChoose })
        choose(album, 3)
        // Tapping a ticked row unticks it, leaving five.
        assertFalse(rows(album)[3].isChoose)
        // The checked strip's delete button takes the first one out again.
        tapRow(album.findViewById(R.id.camera_choose_picture_recycler_checked), 0, R.id.camera_iv_choose_state)
        // Five, less row 0 removed through the checked strip, leaves four: rows 1, 2, 4 and 5.
        assertEquals("4", text(album, R.id.camera_choose_picture_selected_quantity))
        assertFalse(rows(album)[0].isChoose)

        tap(album.findViewById(R.id.camera_rl_pintu))
        val puzzle = started()
        assertEquals(PuzzleBaseActivity::class.java.name, puzzle.component!!.className)
        // Exactly those four paths, in album order, go to the puzzle screen, and the album
        // finishes.
        assertEquals(listOf(all[1], all[2], all[4], all[5]), puzzle.getStringArrayListExtra("imageUriList"))
        assertTrue(album.isFinishing)
    }

    /**
     * Three picks give a three-piece puzzle, saved as one image 240 px wide, the width of the
     * narrowest picture.
     */
    @Test
    fun puzzleSavesOneLongImageAtTheNarrowestWidth() {
        val album = album(1)
        (0..2).forEach { choose(album, it) }
        tap(album.findViewById(R.id.camera_rl_pintu))
        val puzzle = open<PuzzleBaseActivity>(started())
        assertEquals(3, puzzle.findViewById<RecyclerView>(R.id.camera_puzzle_recycler).adapter!!.itemCount)

        tap(puzzle.findViewById(R.id.camera_puzzle_save))
        // Saving completes after more looper work, so it waits for the finish before reading the
        // toast and the result.
        idleUntil { puzzle.isFinishing }
        assertEquals("图片保存成功", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)
        // single fails unless exactly one file was written to the DCIM folder.
        val image = readImage(savedInDcim().single())
        // Each picture scaled to 240 wide: 320x240 -> 180 high, 240x360 -> 360, 300x300 -> 240.
        assertEquals(240, image.width)
        assertEquals(180 + 360 + 240, image.height)
    }

    /**
     * Three failing saves: a missing source file, a store that takes no new picture, and a write
     * that fails. Each gives the same toast, keeps the screen open and saves nothing.
     */
    @Test
    fun aPuzzleThatCannotBeMadeOrSavedSaysSoAndStays() {
        // This file is never created, so reading it fails.
        val gone = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/gone.jpg")
        // Each case pairs two paths with a setup run just before the screen opens. The third case
        // turns refusal off again, since the cases run in order and the second left it on.
        val cases = listOf(
            arrayListOf(pictures[0], gone.path) to {},
            arrayListOf(pictures[0], pictures[1]) to { PictureStore.current.refuse = true },
            arrayListOf(pictures[0], pictures[1]) to { PictureStore.current.refuse = false; failNextWrite() })
        for ((list, fail) in cases) {
            fail()
            val puzzle = open<PuzzleBaseActivity>(Intent().putStringArrayListExtra("imageUriList", list))
            // Cleared after opening, so the wait below sees this case's toast and not the previous
            // case's.
            ShadowToast.reset()
            tap(puzzle.findViewById(R.id.camera_puzzle_save))
            idleUntil { toast() != null }
            assertEquals("图片过大，请重新选择图片", toast())
            assertFalse(puzzle.isFinishing)
            assertNotEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)
        }
        // No case left a file in the DCIM folder.
        assertTrue(savedInDcim().isEmpty())
    }

    /**
     * With no MediaStore provider the album opens with no rows, and next step asks for a picture.
     */
    @Test
    fun albumOpensEmptyWhenTheMediaStoreGivesNoList() {
        // A null provider for the MediaStore authority leaves the album's query without a cursor.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null)
        val album = album(2)
        tap(album.findViewById(R.id.camera_tv_next_step))
        assertEquals("请选择图片", toast())
    }

    /**
     * Nine-grid crop takes one picture at a time, moves the frame edge by a drag, and saves nine
     * equal tiles.
     */
    @Test
    fun nineGridCropSavesNineTilesOfTheMovedFrameAndOkCloses() {
        val album = album(2)
        tap(album.findViewById(R.id.camera_tv_next_step))
        // Next step with nothing chosen gives the choose-a-picture toast.
        assertEquals("请选择图片", toast())
        choose(album, 0)
        choose(album, 2)
        // Picking row 2 after row 0 replaces the choice, because only one picture is ticked at a
        // time here.
        assertEquals(listOf(false, false, true), rows(album).map { it.isChoose })
        tap(album.findViewById(R.id.camera_tv_next_step))
        val intent = started()
        assertEquals(CropBaseActivity::class.java.name, intent.component!!.className)
        // crop_type 9 selects the nine-grid crop, applied to the last picked picture.
        assertEquals(9, intent.getIntExtra("crop_type", 0))
        assertEquals(pictures[2], intent.getStringExtra("imageUri"))

        val crop = open<CropBaseActivity>(intent)
        assertEquals("九宫格裁剪", text(crop, R.id.camera_tv_title))
        val view = crop.findViewById<CropView>(R.id.camera_crop_view)
        // The 300x300 picture fits the view less 10dp each side, centred; the frame starts on all of it.
        val margin = SizeUtils.dp2px(10f)
        // Example: a 400x600 view with a 20 px margin gives min(360/300, 560/300) = 1.2, so side
        // is 360.
        val side = (300 * min((view.width - 2 * margin) / 300.0, (view.height - 2 * margin) / 300.0)).toInt()
        // The halves use integer division, so with an odd side the frame is one pixel narrower
        // than side.
        val left = view.width / 2 - side / 2
        val right = view.width / 2 + side / 2
        val top = view.height / 2 - side / 2
        val bottom = view.height / 2 + side / 2
        // The left edge's handle dragged 60 px in.
        touch(view, MotionEvent.ACTION_DOWN, left, (top + bottom) / 2)
        touch(view, MotionEvent.ACTION_MOVE, left + 60, (top + bottom) / 2)
        touch(view, MotionEvent.ACTION_UP, left + 60, (top + bottom) / 2)

        tap(crop.findViewById(R.id.camera_iv_button_save))
        val tiles = albumFiles().map { readImage(it) }
        assertEquals(9, tiles.size)
        tiles.forEach {
            // Each tile is a third of the moved frame, rounded down. A 360 px frame less 60 gives
            // tiles 100 wide and 120 high.
            assertEquals((right - left - 60) / 3, it.width)
            assertEquals((bottom - top) / 3, it.height)
        }
        val dialog = ShadowDialog.getLatestDialog() as SuccessfullySavedDialog
        assertTrue(dialog.isShowing)
        // The sure button of the saved dialog finishes the crop screen.
        tap(dialog.findViewById(R.id.camera_tv_successfully_saved_sure))
        assertTrue(crop.isFinishing)
    }

    /**
     * Free crop on the 240x360 picture: the frame's bottom edge is dragged up, and the frame is
     * saved as one image.
     */
    @Test
    fun freeCropSavesTheFrameAsOneImage() {
        // crop_type 1 gives the free crop, with its own title.
        val crop = open<CropBaseActivity>(Intent().putExtra("crop_type", 1).putExtra("imageUri", pictures[1]))
        assertEquals("裁剪", text(crop, R.id.camera_tv_title))
        val view = crop.findViewById<CropView>(R.id.camera_crop_view)
        val margin = SizeUtils.dp2px(10f)
        val scale = min((view.width - 2 * margin) / 240.0, (view.height - 2 * margin) / 360.0)
        val w = (240 * scale).toInt()
        val h = (360 * scale).toInt()
        val bottom = view.height / 2 + h / 2
        // The bottom edge's handle dragged 50 px up.
        touch(view, MotionEvent.ACTION_DOWN, view.width / 2, bottom)
        // The move alone changes the frame; no ACTION_UP is sent before saving.
        touch(view, MotionEvent.ACTION_MOVE, view.width / 2, bottom - 50)

        tap(crop.findViewById(R.id.camera_iv_button_save))
        val image = readImage(albumFiles().single())
        // The frame is built as the centre plus and minus half, so an odd width loses a pixel: w =
        // 255 gives 254.
        assertEquals(w / 2 * 2, image.width)
        // The same rounding applies to the height, less the 50 px drag.
        assertEquals(h / 2 * 2 - 50, image.height)
        assertTrue(ShadowDialog.getLatestDialog() is SuccessfullySavedDialog)
    }

    /** Opens the watermark screen from the album on the 320x240 picture, the picture shown. */
    private fun watermarkScreen(): WatermarkActivity {
        // contentType 3 is the watermark tool, and row 0 is the 320x240 picture.
        val album = album(3)
        choose(album, 0)
        tap(album.findViewById(R.id.camera_tv_next_step))
        val intent = started()
        assertEquals(WatermarkActivity::class.java.name, intent.component!!.className)
        assertEquals(pictures[0], intent.getStringExtra("imageUri"))
        val screen = open<WatermarkActivity>(intent)
        // The screen loads the picture after more looper work, so it waits until the view holds
        // it.
        idleUntil { screen.findViewById<WatermarkView>(R.id.camera_image_view).cropBitmap != null }
        return screen
    }

    /** Picks the template at the position from the sheet of fifteen; returns the mark put on the picture. */
    private fun pickTemplate(screen: WatermarkActivity, position: Int): View {
        // The template sheet is the single Mark2Dialog showing, and it holds fifteen templates.
        val sheet = ShadowDialog.getShownDialogs().filterIsInstance<Mark2Dialog>().single()
        val list = sheet.findViewById<RecyclerView>(R.id.camera_recycler_view)!!
        assertEquals(15, list.adapter!!.itemCount)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        // The picked template is added as the first child of the mark canvas.
        return screen.findViewById<FrameLayout>(R.id.camera_canvas_mark).getChildAt(0)
    }

    /**
     * Saving needs a mark first, and with no location the mark shows the fallback text. A refusing
     * or failing store gives the failure toast, and the screen stays open.
     */
    @Test
    fun withoutLocationTheMarkSaysTheFallbackAndSaveWantsAMarkAndAStore() {
        val screen = watermarkScreen()
        tap(screen.findViewById(R.id.camera_iv_button_save))
        // With no mark yet, saving gives the no-watermark toast.
        assertEquals("您还未添加水印", toast())
        tap(screen.findViewById(R.id.camera_ll_watermark))
        val mark = pickTemplate(screen, 0)
        // Without a known location the mark shows the fallback place text.
        assertEquals("我在这里", mark.findViewById<TextView>(R.id.camera_tv_location).text.toString())
        // A store that takes no new picture: the save is said to have failed, the screen stays.
        PictureStore.current.refuse = true
        tap(screen.findViewById(R.id.camera_iv_button_save))
        assertEquals("保存失败", toast())
        assertFalse(screen.isFinishing)
        // A picture whose write fails, as on a full disk: the same.
        PictureStore.current.refuse = false
        failNextWrite()
        // Cleared so the assert reads this save's toast, which has the same text as the previous
        // one.
        ShadowToast.reset()
        tap(screen.findViewById(R.id.camera_iv_button_save))
        assertEquals("保存失败", toast())
        assertFalse(screen.isFinishing)
    }

    /**
     * With a known place the mark shows the locality and sub-locality and starts at the picture's
     * bottom left. When dragged it stays inside the picture, and it is drawn into the saved photo.
     */
    @Test
    fun watermarkShowsThePlaceDragsWithinThePictureAndSavesPhotoAndMarkTogether() {
        // The location permissions let the location helper read the last known GPS fix set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.259; longitude = 120.130; time = System.currentTimeMillis()
        })
        // The PlaceGeocoder shadow is given this address to return.
        PlaceGeocoder.places = listOf(Address(Locale.CHINA).apply {
            adminArea = "浙江省"; locality = "杭州市"; subLocality = "西湖区"; postalCode = "310000"
        })
        // The location helper keeps the client it made for the first test's Application: give it one on this one.
        WTLocationUtils.instance.mLocationClient = AMapLocationClient(app).apply {
            // Reuses the helper's own listener and options, so results reach the helper as before.
            setLocationListener(WTLocationUtils.instance.mLocationListener)
            setLocationOption(WTLocationUtils.instance.mLocationOption)
        }
        val screen = watermarkScreen()
        val picture = screen.findViewById<WatermarkView>(R.id.camera_image_view).cropBitmap
        tap(screen.findViewById(R.id.camera_ll_watermark))
        // The locality and sub-locality are saved joined by a middle dot, and the test waits for
        // that before picking a template.
        idleUntil { MmkvUtil.getString("location_city_aoiname") == "杭州市·西湖区" }
        val mark = pickTemplate(screen, 0)
        assertEquals("杭州市·西湖区", mark.findViewById<TextView>(R.id.camera_tv_location).text.toString())
        val params = mark.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(SizeUtils.dp2px(20f), params.leftMargin)
        // The mark starts 20 dp from the left and flush with the picture's bottom, so its top
        // margin is the picture height less the mark's height.
        assertEquals(picture.height - mark.measuredHeight, params.topMargin)

        // Dragged 30 px up and far past the left edge: it stops at the picture's edge.
        touch(mark, MotionEvent.ACTION_DOWN, 100, 100)
        // The move is 500 px left and 30 px up from the down point; the left margin stops at 0,
        // and the top rises by 30.
        touch(mark, MotionEvent.ACTION_MOVE, -400, 70)
        val top = picture.height - mark.measuredHeight - 30
        // y is the middle row of the moved mark, used for the blend check.
        val y = top + mark.measuredHeight / 2
        assertEquals(0, params.leftMargin)
        assertEquals(top, params.topMargin)
        // The margins change at once, but the view's own position changes only after the next
        // layout.
        idleUntil { mark.top == top && mark.left == 0 }

        tap(screen.findViewById(R.id.camera_iv_button_save))
        // Saving with a mark gives the saved toast and finishes the screen; the saved image has
        // the picture's size.
        assertEquals("已保存到相册", toast())
        assertTrue(screen.isFinishing)
        val saved = readImage(savedInDcim().single())
        assertEquals(picture.width, saved.width)
        assertEquals(picture.height, saved.height)
        // Inside the mark its 80% blue lies over the photo; outside it the photo is as it was.
        fun near(expected: Int, actual: Int) = listOf(16, 8, 0).all { abs((expected shr it and 255) - (actual shr it and 255)) <= 12 }
        val under = picture.getPixel(4, y)
        // Each channel is 0.8 of the mark colour plus 0.2 of the photo: a mark channel of 200 over
        // a photo channel of 100 gives 160 + 20 = 180.
        val blend = Color.rgb((0x1E * 0.8 + Color.red(under) * 0.2).toInt(), (0x88 * 0.8 + Color.green(under) * 0.2).toInt(),
            (0xE5 * 0.8 + Color.blue(under) * 0.2).toInt())
        // near allows each channel to differ by up to 12.
        assertTrue(near(blend, saved.getRGB(4, y)))
        // The top-right corner lies outside the mark and keeps the photo's colour.
        assertTrue(near(picture.getPixel(picture.width - 4, 4), saved.getRGB(picture.width - 4, 4)))
    }

    /**
     * Picks made in the puzzle picker stay ticked after the screen is left and comes back, and
     * they can still be undone.
     */
    @Test
    fun puzzlePickerShowsItsPicksTickedWhenItComesBackWithoutAPuzzle() {
        val controller = Robolectric.buildActivity(ChoosePictureBaseActivity::class.java, Intent()).setup()
        val picker = controller.get()
        val grid = picker.findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_list)
        // Rows 0 and 2 are ticked.
        tapRow(grid, 0, R.id.camera_item_choose_picture_pic)
        tapRow(grid, 2, R.id.camera_item_choose_picture_pic)
        // The picker is left and resumed with no result delivered.
        controller.pause().stop().restart().start().resume()
        idle()
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf(true, false, true), (grid.adapter as BaseQuickAdapter<ChoosePicBean, *>).data.take(3).map { it.isChecked })
        tapRow(grid, 2, R.id.camera_item_choose_picture_pic)
        // Unticking row 2 leaves one pick and one row in the checked strip.
        assertEquals("1", text(picker, R.id.camera_choose_picture_selected_quantity))
        assertEquals(1, picker.findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_checked).adapter!!.itemCount)
    }

    /**
     * A pick whose picture is deleted while the picker is away can still be removed from the
     * checked strip.
     */
    @Test
    fun puzzlePickerLetsAPickWhosePictureWentWhileAwayBeTakenOut() {
        val controller = Robolectric.buildActivity(ChoosePictureBaseActivity::class.java, Intent()).setup()
        val picker = controller.get()
        tapRow(picker.findViewById(R.id.camera_choose_picture_recycler_list), 0, R.id.camera_item_choose_picture_pic)
        // pictures[2] is the grid's row 0, since the grid lists the pictures in reverse store
        // order.
        File(pictures[2]).delete()
        controller.pause().stop().restart().start().resume()
        idle()
        tapRow(picker.findViewById(R.id.camera_choose_picture_recycler_checked), 0, R.id.camera_iv_choose_state)
        // Removing it leaves no picks.
        assertEquals("0", text(picker, R.id.camera_choose_picture_selected_quantity))
    }

    /**
     * The picker's grid lists the pictures in reverse store order, needs at least two picks, and
     * hands them on in pick order.
     */
    @Test
    fun puzzlePickerHandsTheCheckedPhotosInPickOrderAndClosesWhenThePuzzleIsSaved() {
        val picker = open<ChoosePictureBaseActivity>(Intent())
        val grid = picker.findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_list)
        @Suppress("UNCHECKED_CAST")
        assertEquals(pictures.reversed(), (grid.adapter as BaseQuickAdapter<ChoosePicBean, *>).data.map { it.url })
        tapRow(grid, 0, R.id.camera_item_choose_picture_pic)
        tap(picker.findViewById(R.id.camera_choose_picture_start_puzzle))
        // One pick is not enough for a puzzle.
        assertEquals("请选择至少2张图片", toast())
        tapRow(grid, 2, R.id.camera_item_choose_picture_pic)
        assertEquals("2", text(picker, R.id.camera_choose_picture_selected_quantity))
        assertEquals(2, picker.findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_checked).adapter!!.itemCount)

        tap(picker.findViewById(R.id.camera_choose_picture_start_puzzle))
        // The puzzle screen is started after a delay, so the looper is run 1.2 s forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        val request = shadowOf(picker).nextStartedActivityForResult
        assertEquals(PuzzleBaseActivity::class.java.name, request.intent.component!!.className)
        // The intent lists the picks in pick order: grid row 0 is pictures[2], then row 2 is
        // pictures[0].
        assertEquals(listOf(pictures[2], pictures[0]), request.intent.getStringArrayListExtra("imageUriList"))
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, null)
        // A RESULT_OK from the puzzle screen finishes the picker.
        assertTrue(picker.isFinishing)
    }
}
