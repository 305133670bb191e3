package com.galrilor.camera.jiaoshe.tools

import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentValues
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.galrilor.camera.jiaoshe.AppStart
import com.galrilor.camera.jiaoshe.ext.AppConfig
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.view.tab.widget.TabLayoutView
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import stubdevice.PictureStore
import stubserver.StubServer

/** What the tools tests share: the stand-in server, the device's pictures, the tools tab, waiting. */
object ToolsKit {
    private var server: HttpServer? = null

    /** Starts the stub server on a free loopback port and points the app at it, as the README says. */
    fun startServer() {
        server = StubServer.start(0)
        System.setProperty("stub.server", "http://127.0.0.1:" + server!!.address.port)
    }

    fun stopServer() {
        server?.stop(0)
        System.clearProperty("stub.server")
    }

    /** The phone: its shared storage, no all-files access yet, and three pictures in its media store. */
    fun setUpDevice(): List<File> {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().path)
        allFilesAccess(false)
        return seedPictures(PictureStore.install())
    }

    /** The user allows (or not) all-files access in the settings screen the storage dialog opens. */
    fun allFilesAccess(allowed: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    }

    /**
     * Three pictures of different sizes in the device's Pictures folder and media store, the first
     * added last (so it comes first): its left half red, its right half blue.
     */
    private fun seedPictures(store: PictureStore): List<File> {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        return listOf(Triple(640, 480, 0xD02020 to 0x2020D0), Triple(300, 400, 0x20A020 to 0xF0F0F0), Triple(1600, 1200, 0x808080 to 0x202020))
            .mapIndexed { i, (w, h, colors) ->
                val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
                for (y in 0 until h) for (x in 0 until w) image.setRGB(x, y, if (x < w / 2) colors.first else colors.second)
                val file = File(dir, "seed$i.jpg")
                ImageIO.write(image, "jpg", file)
                file
            }
            .also { files -> files.reversed().forEach { store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.MediaColumns.DATA, it.path) }) } }
    }

    /** Launches the app past agreement and guide, then taps the second tab: the tools tab. */
    fun openToolsTab(): FragmentActivity {
        AppConfig.saveAgreement(true)
        MmkvUtil.set("is_guide", true)
        val main = AppStart.launch() as FragmentActivity
        val tabs = find(main.window.decorView) { it is TabLayoutView } as TabLayoutView
        tabs.getChildAt(1).performClick()
        idle()
        return main
    }

    fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds: the picture goes through worker threads and the server. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    /** The activity that the last started intent opens, built and shown. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        check(intent.component?.className == type.name) { "started ${intent.component?.className}, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** The pictures saved into the album folder (<storage>/<app_name>), newest last. */
    fun album(): List<File> {
        val app = RuntimeEnvironment.getApplication()
        val dir = File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name))
        return dir.listFiles()?.sortedBy { it.name }.orEmpty()
    }
}

/** From the tools tab: a tool tile, its intro, "use" (storage granted), the picture, "next". */
fun <T : Activity> openTool(main: Activity, tile: Int, type: Class<T>, picture: Int = 0): T {
    main.findViewById<View>(tile).performClick()
    return throughPicker(ToolsKit.next(main, CameraPreActivity::class.java), type, picture)
}

fun <T : Activity> throughPicker(pre: Activity, type: Class<T>, picture: Int): T {
    ToolsKit.allFilesAccess(true)
    pre.findViewById<View>(R.id.tv_camera_pre_use).performClick()
    ToolsKit.idle()
    val picker = ToolsKit.next(pre, SelectPictureActivity::class.java)
    val grid = laidOut(picker)
    grid.findViewHolderForAdapterPosition(picture + 1)!!.itemView.findViewById<View>(R.id.iv_image).performClick()
    picker.findViewById<View>(R.id.tv_select_picture_next).performClick()
    return ToolsKit.next(picker, type)
}

fun laidOut(picker: Activity): androidx.recyclerview.widget.RecyclerView {
    val grid = picker.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_select_picture_recycler)
    grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
    grid.layout(0, 0, 480, 1600)
    return grid
}
