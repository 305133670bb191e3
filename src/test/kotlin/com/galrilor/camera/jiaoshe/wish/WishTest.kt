/*
 * Robolectric tests of the wish tab, driven through taps on the real screens: the count, writing a
 * wish with tags, the list, editing with a completion date, and deleting. Each screen a tap starts
 * is rebuilt by next() from the intent Robolectric recorded. setUp swaps Rx's computation
 * scheduler for a TestScheduler, and tearDown resets it and destroys ARouter. Results are checked
 * both on screen and in WishUtils.wishList and MmkvUtil.
 */
package com.galrilor.camera.jiaoshe.wish

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.galrilor.camera.jiaoshe.AppStart
import com.galrilor.camera.jiaoshe.ext.AppConfig
import com.galrilor.camera.jiaoshe.ui.MainActivity
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.wish.adapter.WishAdapter
import com.galrilor.camera.jiaoshe.wish.utils.WishUtils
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

/**
 * Each test first calls openWishTab, which sets main before any helper reads it.
 */
@RunWith(RobolectricTestRunner::class)
class WishTest {
    /** The app's buttons drop a second tap within a second (Rx throttleFirst); tests move this clock on instead of sleeping. */
    private val clock = TestScheduler()
    /**
     * Kept as a controller so backToMain can pause and resume it, after which the tab shows the
     * new count.
     */
    private lateinit var main: ActivityController<MainActivity>

    /**
     * Every computation() scheduler asked for during a test is clock, so throttled clicks measure
     * time on it.
     */
    @Before fun setUp() { RxJavaHooks.setOnComputationScheduler { clock } }
    @After fun tearDown() { RxJavaHooks.reset(); ARouter.getInstance().destroy() }

    /**
     * Runs every task queued on the main looper, so posted UI work is done before the next assert.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Moving the clock 2 seconds before each tap, past the one-second window, keeps back-to-back
     * taps from being dropped; isShown makes sure a hidden view is never tapped.
     */
    private fun tap(v: View) { clock.advanceTimeBy(2, TimeUnit.SECONDS); assertTrue(v.isShown); v.performClick(); idle() }
    private fun count() = main.get().findViewById<TextView>(R.id.wish_tv_number).text.toString()
    /**
     * A view from the newest dialog, such as the tag editor or the delete confirm.
     */
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** The launcher's activity, as AppStart.launch() opens it, kept as a controller so it can be resumed; then the wish tab. */
    private fun openWishTab() {
        // The agreement and guide flags are set first, and the next assert checks that launch
        // lands on MainActivity.
        AppConfig.saveAgreement(true)
        MmkvUtil.set("is_guide", true)
        val launched = AppStart.launchController()
        assertEquals(MainActivity::class.java, launched.get().javaClass)
        @Suppress("UNCHECKED_CAST")
        main = launched as ActivityController<MainActivity>
        // Tab child 3 is the wish tab, as the WishFragment check confirms.
        main.get().tabLayoutView!!.getChildAt(3).performClick()
        idle()
        assertTrue(main.get().supportFragmentManager.fragments.any { it is WishFragment && it.isVisible })
    }

    /**
     * Pausing and resuming main, as when a pushed screen closes, makes the tab show the current
     * count.
     */
    private fun backToMain() { main.pause().resume(); idle() }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): ActivityController<T> {
        // The last intent the from activity started; it must name cls.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // setup() runs create, start and resume, and then the looper is drained.
        return Robolectric.buildActivity(cls, intent).setup().also { idle() }
    }

    /**
     * Chip texts in on-screen order; childCount counts only the children laid out.
     */
    private fun chips(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.wish_tv_tag).text.toString() }
    private fun title(a: Activity) = a.findViewById<TextView>(R.id.tv_title).text.toString()

    private fun addTag(w: Activity, tag: String) {
        val rv = w.findViewById<RecyclerView>(R.id.wish_rv_tag)
        // The last chip is the add chip, which opens the tag dialog.
        tap(rv.getChildAt(rv.childCount - 1).findViewById(R.id.wish_ll_tag))
        (dialogView(R.id.wish_et_tag_content) as EditText).setText(tag)
        tap(dialogView(R.id.wish_tv_save))
    }

    /**
     * Tags are added in the order given; chips show newest first, as the list test shows.
     */
    private fun writeWish(content: String, vararg tags: String) {
        tap(main.get().findViewById(R.id.wish_tv_xy))
        val w = next(main.get(), WriteWishActivity::class.java).get()
        tags.forEach { addTag(w, it) }
        w.findViewById<EditText>(R.id.wish_et_content).setText(content)
        tap(w.findViewById(R.id.wish_tv_save))
        assertTrue(w.isFinishing)
    }

    private fun openList(): ActivityController<WishListActivity> {
        tap(main.get().findViewById(R.id.wish_tv_xyc))
        return next(main.get(), WishListActivity::class.java)
    }

    /**
     * Only rows laid out on screen, which is enough for the few wishes these tests write.
     */
    private fun rows(list: Activity) = list.findViewById<RecyclerView>(R.id.wish_rv_wish).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    @Test
    fun tabShowsCountAndOpensListAndWriter() {
        openWishTab()
        // With no wishes stored, the count reads 0.
        assertEquals("0", count())
        tap(main.get().findViewById(R.id.wish_tv_xy))
        assertEquals("记录心愿", title(next(main.get(), WriteWishActivity::class.java).get()))
        val list = openList().get()
        // With no wishes, the empty view shows in place of the list.
        assertTrue(list.findViewById<View>(R.id.wish_ll_empty).isShown)
        assertFalse(list.findViewById<View>(R.id.wish_rv_wish).isShown)
        writeWish("看极光")
        backToMain()
        // The count changes only after main resumes.
        assertEquals("1", count())
    }

    @Test
    fun writeNeedsContentTakesTagsAndStoresTheTimeWritten() {
        openWishTab()
        tap(main.get().findViewById(R.id.wish_tv_xy))
        val w = next(main.get(), WriteWishActivity::class.java).get()
        // The writer shows the time written, as 写于 followed by yyyy-MM-dd HH:mm.
        assertTrue(w.findViewById<TextView>(R.id.wish_tv_date).text.matches(Regex("写于\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")))
        // A new wish hides the done choice.
        assertFalse(w.findViewById<View>(R.id.wish_ll_wish_complete).isShown)
        tap(w.findViewById(R.id.wish_tv_save))
        // Saving with no content shows a toast and stores nothing.
        assertEquals("愿望内容不能为空~", ShadowToast.getTextOfLatestToast())
        assertTrue(WishUtils.wishList.isEmpty())
        val rv = w.findViewById<RecyclerView>(R.id.wish_rv_tag)
        // A new wish starts with only the add chip.
        assertEquals(listOf("标签"), chips(rv))
        // the tag dialog: empty refused, at most 6 characters with its counter
        tap(rv.getChildAt(0).findViewById(R.id.wish_ll_tag))
        val dialog = ShadowDialog.getLatestDialog()
        tap(dialogView(R.id.wish_tv_save))
        assertEquals("标签内容不能为空~", ShadowToast.getTextOfLatestToast())
        // An empty tag keeps the dialog open.
        assertTrue(dialog.isShowing)
        (dialogView(R.id.wish_et_tag_content) as EditText).setText("一二三四五六七")
        // The seven characters entered are cut to six, and the counter reads 6/6.
        assertEquals("6/6", (dialogView(R.id.wish_tv_count) as TextView).text.toString())
        tap(dialogView(R.id.wish_tv_save))
        assertFalse(dialog.isShowing)
        addTag(w, "读书")
        // New tags go in front, and the add chip stays last.
        assertEquals(listOf("读书", "一二三四五六", "标签"), chips(rv))
        // The add chip has no delete icon.
        assertFalse(rv.getChildAt(2).findViewById<View>(R.id.wish_iv_delete).isShown)
        tap(rv.getChildAt(1).findViewById(R.id.wish_iv_delete))
        assertEquals(listOf("读书", "标签"), chips(rv))
        w.findViewById<EditText>(R.id.wish_et_content).setText("去海边")
        tap(w.findViewById(R.id.wish_tv_save))
        val stored = WishUtils.wishList.single()
        // The first wish gets id 1, tags without the add chip, and not done.
        assertEquals(listOf(1, "去海边", listOf("读书"), false), listOf(stored.id, stored.content, stored.tags, stored.complete))
        // The stored time is the one the writer showed.
        assertEquals(w.findViewById<TextView>(R.id.wish_tv_date).text.toString(), "写于" + stored.time)
        // The last id used is kept under wish_id, so the next wish gets 2.
        assertEquals(1, MmkvUtil.getInt("wish_id"))
    }

    @Test
    fun listShowsEachWishWithTagsAndTimeAndOpensTheEditor() {
        openWishTab()
        writeWish("学游泳", "运动")
        writeWish("读十本书", "读书", "成长")
        writeWish("养一只猫")
        val list = openList().get()
        assertFalse(list.findViewById<View>(R.id.wish_ll_empty).isShown)
        val rows = rows(list)
        // Rows appear in write order, oldest first.
        assertEquals(listOf("学游泳", "读十本书", "养一只猫"), rows.map { it.findViewById<TextView>(R.id.wish_tv_content).text.toString() })
        // Row chips list tags newest first, as in the writer.
        assertEquals(listOf("成长", "读书"), chips(rows[1].findViewById(R.id.wish_rv_tag)))
        // A wish with no tags has no chips.
        assertEquals(0, rows[2].findViewById<RecyclerView>(R.id.wish_rv_tag).childCount)
        assertEquals("写于" + WishUtils.wishList[1].time, rows[1].findViewById<TextView>(R.id.wish_tv_time).text.toString())
        tap(rows[1])
        val edit = next(list, WriteWishActivity::class.java).get()
        // Opening a row puts the writer in edit mode, with the wish's content and tags plus the
        // add chip.
        assertEquals("编辑心愿", title(edit))
        assertEquals("读十本书", edit.findViewById<EditText>(R.id.wish_et_content).text.toString())
        assertEquals(listOf("成长", "读书", "标签"), chips(edit.findViewById(R.id.wish_rv_tag)))
    }

    @Test
    fun editMarksDoneWithADateUpdatesInPlaceAndNextWishOverwritesNone() {
        openWishTab()
        listOf("一", "二", "三").forEach { writeWish("心愿$it", "签$it") }
        val list = openList().get()
        tap(rows(list)[0])
        val e = next(list, WriteWishActivity::class.java).get()
        // A wish not marked done opens with no checked and no date row.
        assertTrue(e.findViewById<RadioButton>(R.id.wish_tv_no).isChecked)
        assertFalse(e.findViewById<View>(R.id.wish_ll_complete_time).isShown)
        // Choosing yes shows a completion date, which starts at the same value the pickers open
        // on.
        tap(e.findViewById(R.id.wish_tv_yes))
        val date = e.findViewById<TextView>(R.id.wish_tv_complete_time)
        assertTrue(date.isShown)
        val today = date.text.toString()
        tap(date)
        // The date dialog's first three children are the year, month and day pickers.
        val pickers = (dialogView(R.id.wish_select_year_month_day) as ViewGroup).let { g -> (0..2).map { g.getChildAt(it) as NumberPicker } }
        // The picker values joined with dashes and no padding must equal the shown text, so the
        // date is shown the same way.
        assertEquals(today, pickers.joinToString("-") { it.value.toString() })
        for (p in pickers.drop(1)) { assertTrue(p.height > 0); p.scrollBy(0, -p.height / 3) }   // a user's drag: month and day one on
        val picked = pickers.joinToString("-") { it.value.toString() }
        // The picked date must differ from the start value, or the checks below would prove
        // nothing.
        assertNotEquals(today, picked)
        tap(dialogView(R.id.wish_tv_sure))
        // Confirming copies the picked date into the date row.
        assertEquals(picked, date.text.toString())
        e.findViewById<EditText>(R.id.wish_et_content).setText("心愿一改")
        tap(e.findViewById(R.id.wish_tv_save))
        val first = WishUtils.wishList[0]
        // The edit keeps id 1 and its tag, is stored as done, and keeps the picked year, month and
        // day.
        assertEquals(listOf(1, "心愿一改", listOf("签一"), true), listOf(first.id, first.content, first.tags, first.complete))
        assertEquals(picked, "${first.mYear}-${first.mMonth}-${first.mDay}")
        writeWish("心愿四")
        // Ids go on from the stored last id, so the new wish gets 4 and overwrites none.
        assertEquals(listOf(1, 2, 3, 4), WishUtils.wishList.map { it.id })
        // reopened, the list is read back from the store
        val again = openList().get()
        // The adapter's data is checked, not the laid-out rows, so all four wishes count even if
        // some are off screen.
        val shown = again.findViewById<RecyclerView>(R.id.wish_rv_wish).adapter as WishAdapter
        assertEquals(listOf("心愿一改", "心愿二", "心愿三", "心愿四"), shown.data.map { it.content })
        tap(rows(again)[0])
        val reopened = next(again, WriteWishActivity::class.java).get()
        // Reopened, the wish shows yes checked and the picked date.
        assertTrue(reopened.findViewById<RadioButton>(R.id.wish_tv_yes).isChecked)
        assertEquals(picked, reopened.findViewById<TextView>(R.id.wish_tv_complete_time).text.toString())
    }

    @Test
    fun editorRecreatedAfterTheProcessWasKilledStillUpdatesTheWish() {
        openWishTab()
        listOf("一", "二").forEach { writeWish("心愿$it") }
        val list = openList().get()
        tap(rows(list)[0])
        val e = next(list, WriteWishActivity::class.java)
        // With the static bean cleared, the recreated editor must still edit wish 1: the save
        // below must update it in place, not add a third wish.
        WriteWishActivity.wishBean = null   // the process comes back without the static bean
        e.recreate()
        idle()
        assertEquals("编辑心愿", title(e.get()))
        e.get().findViewById<EditText>(R.id.wish_et_content).setText("心愿一改")
        tap(e.get().findViewById(R.id.wish_tv_save))
        assertEquals(listOf(1 to "心愿一改", 2 to "心愿二"), WishUtils.wishList.map { it.id to it.content })
    }

    @Test
    fun deleteFromTheEditorLeavesListAndCount() {
        openWishTab()
        listOf("甲", "乙", "丙").forEach { writeWish("愿$it") }
        val list = openList()
        tap(rows(list.get())[1])
        val e = next(list.get(), WriteWishActivity::class.java).get()
        tap(e.findViewById(R.id.wish_tv_delete))
        // Cancel in the confirm dialog deletes nothing.
        tap(dialogView(R.id.wish_bt_cancle))
        assertEquals(3, WishUtils.wishList.size)
        tap(e.findViewById(R.id.wish_tv_delete))
        // Confirming deletes the wish, shows a toast and closes the editor.
        tap(dialogView(R.id.wish_bt_quit))
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertTrue(e.isFinishing)
        // The list shows the change only after it resumes.
        list.pause().resume()
        idle()
        assertEquals(listOf("愿甲", "愿丙"), rows(list.get()).map { it.findViewById<TextView>(R.id.wish_tv_content).text.toString() })
        backToMain()
        // The tab count follows once main resumes.
        assertEquals("2", count())
    }
}
