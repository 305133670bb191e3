/*
 * Drives the photo picker screen under Robolectric, against the PictureStore media store, with the
 * camera session, image, surface view and region decoder shadowed. Each test builds the picker
 * with a type extra and waits until its grid is bound. It then taps cells by adapter position and
 * checks the picker's chosen list and the next started activity with its extras. The camera-tile
 * tests run TakeCameraActivity for real and press the shutter only once the front lens streams.
 * One of them feeds the camera's result back into the picker. Tests in this file share one
 * process-wide CameraX provider.
 */
package com.galrilor.camera.jiaoshe.camera.edit

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import com.galrilor.camera.jiaoshe.R
import com.galrilor.camera.jiaoshe.camera.PhotoEditBaseActivity
import com.galrilor.camera.jiaoshe.camera.PictureBaseActivity
import com.galrilor.camera.jiaoshe.camera.SelectPictureBaseVMActivity
import com.galrilor.camera.jiaoshe.camera.TakeCameraActivity
import com.galrilor.camera.jiaoshe.camera.bean.ChoosePicBean
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import stubdevice.PictureStore
import stubdevice.StandInCamera
import stubdevice.StandInImage
import stubdevice.StandInRegionDecoder
import stubdevice.StandInSession
import stubdevice.StandInSurfaceView
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Job 2: the picker shows the device's photos, takes one choice and routes by type; its camera tile takes a new one. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInSession::class, StandInImage::class, StandInSurfaceView::class, StandInRegionDecoder::class])
class PickerTest {
    @After
    fun tearDown() {
        // ProcessCameraProvider is shared by the whole process, so it is shut down after every
        // test. Its returned future is polled in 50 ms steps so the camera threads finish before
        // the next test binds again.
        val done = ProcessCameraProvider.shutdown()
        idleUntil(step = Duration.ofMillis(50)) { done.isDone }
    }

    /**
     * All-files access is granted before the build because the picker reads the store as it
     * starts. Waiting for adapter position 1 means the camera tile and at least one picture cell
     * are bound, so position-based taps can find their view holders.
     */
    private fun open(type: Int): SelectPictureBaseVMActivity {
        allFilesAccess(true)
        val picker = Robolectric.buildActivity(SelectPictureBaseVMActivity::class.java, Intent().putExtra("type", type)).setup().get()
        idleUntil { grid(picker).findViewHolderForAdapterPosition(1) != null }
        return picker
    }

    private fun grid(picker: Activity) = picker.findViewById<RecyclerView>(R.id.camera_rv)

    /**
     * The cast is unchecked because the adapter's item type is erased at runtime. The data is read
     * afresh on each call, so polling it sees cells added after a camera result.
     */
    @Suppress("UNCHECKED_CAST")
    private fun cells(picker: Activity) = (grid(picker).adapter as BaseQuickAdapter<ChoosePicBean, *>).data

    /**
     * Laying the grid out again first makes sure a view holder exists for the position. The !!
     * makes a tap on an unbound position fail the test instead of doing nothing.
     */
    private fun tap(picker: Activity, position: Int, id: Int) {
        relayout(grid(picker))
        grid(picker).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }

    @Test
    fun photosAreListedNewestFirstAndTheChoiceOpensTheEditor() {
        val paths = PictureStore.withPictures()
        val picker = open(13)
        // Position 0 is the camera tile, type 4, and each of the three pictures from withPictures
        // is a type 1 cell.
        assertEquals(listOf(4, 1, 1, 1), cells(picker).map { it.itemType })
        // Once the tile is dropped, the urls are the store's paths in reverse, so the last path
        // added comes first.
        assertEquals(paths.reversed(), cells(picker).drop(1).map { it.url })
        // With three pictures, position 1 holds paths[2] and position 2 holds paths[1], the path
        // the editor must receive below.
        tap(picker, 2, R.id.camera_iv_choose_pic)
        picker.findViewById<View>(R.id.camera_tv_sure).performClick()
        // nextStartedActivity takes the launch off the shadow's queue, so each call returns the
        // next intent started.
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(PhotoEditBaseActivity::class.java.name, next.component!!.className)
        // Type 13 routes the choice to PhotoEditBaseActivity with edit_type 1. The 0 is only the
        // default read back when the extra is missing.
        assertEquals(1, next.getIntExtra("edit_type", 0))
        assertEquals(paths[1], next.getStringExtra("imageUri"))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun cameraTileTakesAPhotoThatComesBackChosen() {
        PictureStore.withPictures()
        // The camera and the CAMERA grant must be in place before the tap, which starts
        // TakeCameraActivity for a result and binds it to the installed camera.
        StandInCamera.install(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val picker = open(1)
        tap(picker, 0, R.id.camera_iv_choose_camera)
        // The request keeps the very intent the picker sent. It is reused both to build the camera
        // screen and to deliver the result back.
        val request = shadowOf(picker).nextStartedActivityForResult
        assertEquals(TakeCameraActivity::class.java.name, request.intent.component!!.className)

        val camera = Robolectric.buildActivity(TakeCameraActivity::class.java, request.intent).setup().get()
        // In StandInSession, "1" means the front lens is streaming. The shutter is pressed only
        // after that, so the capture has a live session.
        idleUntil(step = Duration.ofMillis(50)) { StandInSession.streaming == "1" }
        camera.findViewById<View>(R.id.camera_iv_take_picture).performClick()
        idleUntil(step = Duration.ofMillis(50)) { camera.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        val photo = shadowOf(camera).resultIntent.getStringExtra("imageUri")!!
        // ImageIO reads the file straight from disk, so this checks the bytes written to the
        // returned path and not a bitmap held in memory.
        assertEquals(810, ImageIO.read(File(photo)).width)

        // receiveResult delivers the camera's result to the picker as the answer to its request.
        // The main looper then runs a second of queued work before the grid is polled.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Five cells are the tile, the three stored pictures and the new photo. The new photo sits
        // at position 1, first after the tile.
        idleUntil { cells(picker).size == 5 }
        assertEquals(photo, cells(picker)[1].url)
        picker.findViewById<View>(R.id.camera_tv_sure).performClick()
        val next = shadowOf(picker).nextStartedActivity
        // Type 1 sends the choice to PictureBaseActivity instead of the editor, still passing the
        // path as imageUri.
        assertEquals(PictureBaseActivity::class.java.name, next.component!!.className)
        assertEquals(photo, next.getStringExtra("imageUri"))
    }

    /** Opens the camera as the picker's camera tile does and takes one photo. */
    private fun shoot(): TakeCameraActivity {
        StandInCamera.install(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Here the camera screen is started with isTake set directly, without going through a
        // picker.
        val camera = Robolectric.buildActivity(TakeCameraActivity::class.java, Intent().putExtra("isTake", true)).setup().get()
        idleUntil(step = Duration.ofMillis(50)) { StandInSession.streaming == "1" }
        camera.findViewById<View>(R.id.camera_iv_take_picture).performClick()
        // Waiting for isFinishing means the capture has ended and the result was set, so callers
        // can read resultCode and resultIntent.
        idleUntil(step = Duration.ofMillis(50)) { camera.isFinishing }
        return camera
    }

    @Test
    fun aTakenPhotoIsStoredAsAPngPicture() {
        // The store starts empty, so the only row afterwards should be the taken photo.
        PictureStore.install()
        val photo = shadowOf(shoot()).resultIntent.getStringExtra("imageUri")
        val rows = RuntimeEnvironment.getApplication().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
        // Each row maps column 1 to column 2, and the lookup by photo path below relies on column
        // 1 holding the path. The sequence ends at its first null, when moveToNext reports no more
        // rows.
        val types = generateSequence { if (rows.moveToNext()) rows.getString(1) to rows.getString(2) else null }.toMap()
        assertEquals("image/png", types[photo])
    }

    @Test
    fun aTakenPhotoTheStoreRefusesStillComesBack() {
        // With refuse set, the store turns the photo away. The screen must still finish with
        // RESULT_OK and a file that exists on disk.
        PictureStore.install().refuse = true
        val camera = shoot()
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertTrue(File(shadowOf(camera).resultIntent.getStringExtra("imageUri")!!).exists())
    }

    @Test
    fun thePickerClosesTheListsItReadsFromTheStore() {
        PictureStore.install()
        val cursors = mutableListOf<Cursor>()
        // An anonymous provider is registered under the media authority. It forwards query and
        // insert to PictureStore.current and records every cursor it hands out, so each can be
        // checked for closing afterwards.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = PictureStore.current.query(uri, p, s, a, o).also { cursors.add(it) }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?) = PictureStore.current.insert(uri, values)
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        allFilesAccess(true)
        // This first picker is built without waiting, because with an empty store its grid never
        // gets a cell at position 1. It still queries the store once.
        Robolectric.buildActivity(SelectPictureBaseVMActivity::class.java, Intent()).setup()
        // The picture is added between the two builds so the second picker, opened through
        // open(1), has a cell at position 1 to wait for.
        PictureStore.current.add("beach", 320, 240)
        open(1)
        // Exactly two queries are expected, one per picker built, and both cursors must be closed
        // once loading is done.
        assertEquals(listOf(true, true), cursors.map { it.isClosed })
    }

    @Test
    fun nothingChosenIsRefusedAndTappingTheChoiceAgainClearsIt() {
        val paths = PictureStore.withPictures()
        val picker = open(16)
        // Confirming with nothing chosen shows the asserted toast and starts nothing.
        picker.findViewById<View>(R.id.camera_tv_sure).performClick()
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        tap(picker, 1, R.id.camera_iv_choose_pic)
        // Type 16 keeps a single choice. Choosing position 1 and then position 3 leaves only
        // position 3, which is the oldest of three pictures, paths[0].
        tap(picker, 3, R.id.camera_iv_choose_pic)
        assertEquals(listOf(paths[0]), picker.chooseOnePicUrlList)
        // Tapping the chosen cell again clears the choice, leaving the list empty.
        tap(picker, 3, R.id.camera_iv_choose_pic)
        assertTrue(picker.chooseOnePicUrlList.isEmpty())
    }
}
