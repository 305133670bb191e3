/*
 * Exercises the notebook feature under Robolectric through its route, its edit screen, its icon
 * picker and the main screen's notebook tab. Activities are not started by the framework here:
 * each test reads the intent that a screen or the Application started and builds the target
 * activity from it, mostly through next() and openNotebook(). Results are checked on the visible
 * rows and in storage through NotebookUtils and MmkvUtil. setUp and tearDown bracket each test so
 * the Rx click throttle runs on a test clock and ARouter is set up again on the current
 * Application.
 */
package com.galrilor.camera.jiaoshe.notebook

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.galrilor.camera.jiaoshe.AppStart
import com.galrilor.camera.jiaoshe.ext.AppConfig
import com.galrilor.camera.jiaoshe.notebook.util.NotebookUtils
import com.galrilor.camera.jiaoshe.ui.BaseMainActivity
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotebookTest {
    /** The app's buttons drop a second tap within a second (Rx throttleFirst); tests move this clock on instead of sleeping. */
    private val clock = TestScheduler()

    @Before fun setUp() {
        RxJavaHooks.setOnComputationScheduler { clock }
        // Another test class may have set ARouter up with its own Application: set it up again with this one.
        ARouter.getInstance().destroy()
        RuntimeEnvironment.getApplication().onCreate()
    }
    /** ARouter keeps its first Application across tests: let the next test's Application init it again. */
    @After fun tearDown() { RxJavaHooks.reset(); ARouter.getInstance().destroy() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Same two-second step as in the dustbin tests: past the throttle window, then click and drain
     * the main looper.
     */
    private fun tap(v: View) { clock.advanceTimeBy(2, TimeUnit.SECONDS); assertTrue(v.isShown); v.performClick(); idle() }

    private fun launchMain(): BaseMainActivity {
        AppConfig.saveAgreement(true)
        MmkvUtil.set("is_guide", true)
        return AppStart.launch() as BaseMainActivity
    }

    /** The home tile's call: ARouter "/notebook/main" with no context. */
    private fun openNotebook(launch: Boolean = true): ActivityController<NotebookActivity> {
        if (launch) launchMain()
        // Navigating with no context starts the activity from the Application, so its intent is
        // read from the application's shadow rather than from an activity's.
        ARouter.getInstance().build("/notebook/main").navigation()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(NotebookActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(NotebookActivity::class.java, intent).setup().also { idle() }
    }

    /**
     * Reads the intent the given activity started, checks its target class, and builds that
     * activity from it, created through resumed.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.notebook_recycler_notebook)
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
    /**
     * mapNotNull skips rows that have no title view, such as the empty-list row.
     */
    private fun titles(rv: RecyclerView) = rows(rv).mapNotNull { it.findViewById<TextView>(R.id.notebook_tv_notebook_title)?.text?.toString() }
    /**
     * Robolectric records the resource a drawable was made from, which lets icons be compared by
     * their ids.
     */
    private fun resOf(v: ImageView) = shadowOf(v.drawable).createdFromResId

    private fun fill(edit: Activity, title: String, content: String) {
        edit.findViewById<EditText>(R.id.notebook_et_add_notebook_title).setText(title)
        edit.findViewById<EditText>(R.id.notebook_et_add_notebook_content).setText(content)
        tap(edit.findViewById(R.id.notebook_tv_add_notebook_save))
        // A successful save finishes the edit screen.
        assertTrue(edit.isFinishing)
    }

    private fun addNote(host: Activity, addId: Int, title: String, content: String) {
        tap(host.findViewById(addId))
        fill(next(host, NotebookEditActivity::class.java), title, content)
    }

    @Test
    fun routeOpensNotebookWithEmptyViewThenNewestFirst() {
        val nb = openNotebook().get()
        assertTrue(nb.supportFragmentManager.fragments.any { it is NotebookFragment })
        val rv = list(nb)
        // With no notes, the list holds one row whose first child is the hint text.
        assertEquals("还没有云签，点击添加", (rows(rv).single() as? android.view.ViewGroup)?.let { (it.getChildAt(0) as TextView).text.toString() })
        for (t in listOf("早", "午", "晚")) addNote(nb, R.id.notebook_iv_notebook_add, t, "内容$t")
        idle()
        assertEquals(listOf("晚", "午", "早"), titles(rv))
        // Notes are stored oldest first with ids 1, 2, 3 and shown in reverse order.
        assertEquals(listOf(1, 2, 3), NotebookUtils.getNotebookList().map { it.id })
    }

    @Test
    fun addNeedsTitleAndContentThenSavesOnTop() {
        val nb = openNotebook().get()
        tap(nb.findViewById(R.id.notebook_iv_notebook_add))
        val edit = next(nb, NotebookEditActivity::class.java)
        val save = edit.findViewById<TextView>(R.id.notebook_tv_add_notebook_save)
        assertFalse(save.isEnabled)
        // performClick runs the click listener even on a disabled button, so the activity's own
        // check shows the missing-title toast.
        save.performClick()   // the code's own check behind the disabled button
        assertEquals("请编辑云签标题", ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.notebook_et_add_notebook_title).setText("购物")
        assertFalse(save.isEnabled)
        // A plain performClick skips tap(), so the clock is moved here to get past the throttle
        // window.
        clock.advanceTimeBy(2, TimeUnit.SECONDS); save.performClick()
        assertEquals("请编辑云签内容", ShadowToast.getTextOfLatestToast())
        assertTrue(NotebookUtils.getNotebookList().isEmpty())
        fill(edit, "购物", "牛奶")
        assertEquals(listOf("购物"), titles(list(nb)))
        val stored = NotebookUtils.getNotebookList().single()
        assertEquals("牛奶", stored.content)
        // The stored time holds six values, and the id counter under notebook_id now reads 1.
        assertEquals(6, stored.time!!.size)
        assertEquals(1, MmkvUtil.getInt("notebook_id"))
    }

    @Test
    fun pickOneOfEightIconsAndRemoveIt() {
        val nb = openNotebook().get()
        tap(nb.findViewById(R.id.notebook_iv_notebook_add))
        val edit = next(nb, NotebookEditActivity::class.java) as FragmentActivity
        val show = edit.findViewById<ImageView>(R.id.notebook_iv_notebook_picture_show)
        assertFalse(show.isShown)
        // Opens the picker, taps the given grid positions in order, then checks that only the last
        // one tapped is marked before saving.
        fun pick(vararg rows: Int) {
            tap(edit.findViewById(R.id.notebook_iv_notebook_picture_add))
            val dialog = edit.supportFragmentManager.findFragmentByTag("notebookPictureDialog") as NotebookPictureDialog
            val grid = dialog.requireView().findViewById<RecyclerView>(R.id.notebook_recycler_notebook_picture)
            val save = dialog.requireView().findViewById<TextView>(R.id.notebook_tv_notebook_picture_save)
            assertEquals(8, grid.adapter!!.itemCount)
            assertFalse(save.isEnabled)
            for (r in rows) tap(grid.getChildAt(r).findViewById(R.id.notebook_iv_notebook_picture))
            val marks = rows(grid).map { resOf(it.findViewById(R.id.notebook_iv_notebook_picture_state)) }
            assertEquals(7, marks.count { it == R.mipmap.icon_notebook_check_box_no })
            assertEquals(R.mipmap.icon_notebook_check_box, marks[rows.last()])
            assertTrue(save.isEnabled)
            tap(save)
            assertFalse(dialog.isAdded)
        }
        pick(2, 5)   // single choice: the second pick replaces the first
        assertTrue(show.isShown)
        // Position 5 gives icon_notebook_six.
        assertEquals(R.mipmap.icon_notebook_six, resOf(show))
        // Deleting the picture hides the preview and shows the add button again.
        tap(edit.findViewById(R.id.notebook_iv_notebook_picture_delete))
        assertFalse(show.isShown)
        assertTrue(edit.findViewById<View>(R.id.notebook_iv_notebook_picture_add).isShown)
        pick(7)
        fill(edit, "图", "八号")
        // The chosen icon is saved with the note and shown on its row.
        assertEquals(R.mipmap.icon_notebook_eight, NotebookUtils.getNotebookList().single().pictureBean!!.iconId)
        assertEquals(R.mipmap.icon_notebook_eight, resOf(rows(list(nb))[0].findViewById(R.id.notebook_iv_notebook_image)))
    }

    @Test
    fun pictureDialogIsRestoredWhenTheEditScreenIsRecreated() {
        val nb = openNotebook().get()
        tap(nb.findViewById(R.id.notebook_iv_notebook_add))
        val ctrl = Robolectric.buildActivity(NotebookEditActivity::class.java, shadowOf(nb).nextStartedActivity).setup()
        idle()
        tap(ctrl.get().findViewById(R.id.notebook_iv_notebook_picture_add))
        ctrl.recreate()   // e.g. a configuration change while the picker is open
        idle()
        // After recreation the picker is found again by its tag, still with all eight icons.
        val dialog = ctrl.get().supportFragmentManager.findFragmentByTag("notebookPictureDialog") as NotebookPictureDialog
        assertEquals(8, dialog.requireView().findViewById<RecyclerView>(R.id.notebook_recycler_notebook_picture).adapter!!.itemCount)
    }

    @Test
    fun editFromRowReplacesNoteAndNextNewNoteOverwritesNone() {
        val ctrl = openNotebook()
        val nb = ctrl.get()
        for (t in listOf("一", "二", "三")) addNote(nb, R.id.notebook_iv_notebook_add, t, "原$t")
        tap(rows(list(nb))[2])   // the oldest note, "一"
        val edit = next(nb, NotebookEditActivity::class.java)
        assertEquals("一", edit.findViewById<EditText>(R.id.notebook_et_add_notebook_title).text.toString())
        assertEquals("原一", edit.findViewById<EditText>(R.id.notebook_et_add_notebook_content).text.toString())
        assertTrue(edit.findViewById<View>(R.id.iv_menu).isShown)
        // Saving an opened note replaces it, and the note moves to the top of the list.
        fill(edit, "一改", "新一")
        assertEquals(listOf("一改", "三", "二"), titles(list(nb)))
        addNote(nb, R.id.notebook_iv_notebook_add, "四", "原四")
        // The edited note keeps id 1 but moves to the end of the store; the new note gets id 4, so
        // no id is reused and no note is overwritten.
        assertEquals(listOf(2, 3, 1, 4), NotebookUtils.getNotebookList().map { it.id })
        // reopened, the list is read back from the store
        ctrl.pause().stop()
        // launch = false opens the route without starting another main screen.
        val again = openNotebook(launch = false).get()
        assertEquals(listOf("四", "一改", "三", "二"), titles(list(again)))
        assertEquals("新一", NotebookUtils.getNotebookList().first { it.id == 1 }.content)
    }

    @Test
    fun editScreenRecreatedAfterTheProcessWasKilledStillSavesTheNote() {
        val nb = openNotebook().get()
        for (t in listOf("一", "二")) addNote(nb, R.id.notebook_iv_notebook_add, t, "原$t")
        tap(rows(list(nb))[1])   // the older note, "一"
        val ctrl = Robolectric.buildActivity(NotebookEditActivity::class.java, shadowOf(nb).nextStartedActivity).setup()
        idle()
        // the process comes back without the note the companion held
        NotebookEditActivity::class.java.getDeclaredField("notebookBean").apply { isAccessible = true }.set(null, null)
        ctrl.recreate()
        idle()
        fill(ctrl.get(), "一改", "新一")
        assertEquals(listOf(2 to "二", 1 to "一改"), NotebookUtils.getNotebookList().map { it.id to it.title })
    }

    @Test
    fun tabListShowsTheStoredNotesWhenSwitchedToAndOnReturn() {
        AppConfig.saveAgreement(true)
        MmkvUtil.set("is_guide", true)
        // Keeping the controller lets the main screen be paused and resumed later.
        val mainCtrl = AppStart.launchController()
        val main = mainCtrl.get() as BaseMainActivity
        main.tabLayoutView!!.getChildAt(2).performClick()
        idle()
        // Tab 2 holds the notebook fragment; single() fails unless exactly one is attached.
        val rv = main.supportFragmentManager.fragments.filterIsInstance<NotebookFragmentApi>().single()
            .requireView().findViewById<RecyclerView>(R.id.notebook_recycler_notebook)
        // two notes added through the home tab's tile while the tab is hidden
        main.tabLayoutView!!.getChildAt(0).performClick()
        val nb = openNotebook(launch = false).get()
        for (t in listOf("甲", "乙")) addNote(nb, R.id.notebook_iv_notebook_add, t, "内容$t")
        main.tabLayoutView!!.getChildAt(2).performClick()
        idle()
        // Switching back to the tab shows the notes added meanwhile, newest first.
        assertEquals(listOf("乙", "甲"), titles(rv))
        // opened from the tab, deleted through the edit screen's menu, then back on the tab
        tap(rows(rv)[0])
        val edit = next(main, NotebookEditActivity::class.java)
        tap(edit.findViewById(R.id.iv_menu))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.notebook_notebook_delete_sure))
        // The list on the tab is checked only after the main screen is paused and resumed.
        mainCtrl.pause().resume()
        idle()
        assertEquals(listOf("甲"), titles(rv))
    }

    @Test
    fun deleteFromEditMenuAndFromTabRowIcon() {
        val main = launchMain()
        main.tabLayoutView!!.getChildAt(2).performClick()
        idle()
        val tab = main.supportFragmentManager.fragments.filterIsInstance<NotebookFragmentApi>().single()
        assertTrue(tab.requireView().isShown)
        // The tab's own add button starts the edit screen from the main activity.
        for (t in listOf("甲", "乙", "丙")) addNote(main, R.id.notebook_ll_notebook_add, t, "内容$t")
        val rv = tab.requireView().findViewById<RecyclerView>(R.id.notebook_recycler_notebook)
        assertEquals(listOf("丙", "乙", "甲"), titles(rv))
        assertTrue(rows(rv).all { it.findViewById<View>(R.id.notebook_iv_notebook_delete).isShown })
        // row icon: cancel keeps the note, delete removes it
        tap(rows(rv)[1].findViewById(R.id.notebook_iv_notebook_delete))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.notebook_notebook_delete_cancel))
        assertEquals(3, NotebookUtils.getNotebookList().size)
        tap(rows(rv)[1].findViewById(R.id.notebook_iv_notebook_delete))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.notebook_notebook_delete_sure))
        assertEquals(listOf("丙", "甲"), titles(rv))
        // title-bar menu of the edit screen, from the notebook screen
        val ctrl = openNotebook(launch = false)
        tap(rows(list(ctrl.get()))[0])
        val edit = next(ctrl.get(), NotebookEditActivity::class.java)
        tap(edit.findViewById(R.id.iv_menu))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.notebook_notebook_delete_sure))
        // Confirming the delete finishes the edit screen; resuming the notebook screen then shows
        // the remaining note.
        assertTrue(edit.isFinishing)
        ctrl.pause().resume()
        idle()
        assertEquals(listOf("甲"), titles(list(ctrl.get())))
        assertEquals(listOf("甲"), NotebookUtils.getNotebookList().map { it.title })
    }
}
