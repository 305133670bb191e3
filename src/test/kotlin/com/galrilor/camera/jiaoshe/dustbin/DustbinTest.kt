/*
 * Drives the dustbin tab end to end under Robolectric. Each test launches the app through AppStart
 * with the agreement and guide flags set, opens the fifth tab, and works it through real clicks on
 * views and dialogs. Papers are thrown through the add dialog, and results are checked both on
 * screen (visible balls, rows, tip and clear buttons) and in storage through DustbinUtils and
 * MmkvUtil. tap() ties the steps together: it moves the Rx test clock past the click throttle,
 * requires the view to be visible, clicks, then drains the main looper so dialogs and list updates
 * appear before the next assertion.
 */
package com.galrilor.camera.jiaoshe.dustbin

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.galrilor.camera.jiaoshe.AppStart
import com.galrilor.camera.jiaoshe.dustbin.dialog.AddDustbinDialog
import com.galrilor.camera.jiaoshe.dustbin.dialog.ClearDustbinDialog
import com.galrilor.camera.jiaoshe.dustbin.dialog.ClearDustbinSuccessDialog
import com.galrilor.camera.jiaoshe.dustbin.dialog.DustbinDetailDialog
import com.galrilor.camera.jiaoshe.dustbin.utils.DustbinUtils
import com.galrilor.camera.jiaoshe.ext.AppConfig
import com.galrilor.camera.jiaoshe.ui.MainActivity
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DustbinTest {
    /** The app's buttons drop a second tap within a second (Rx throttleFirst); tests move this clock on instead of sleeping. */
    private val clock = TestScheduler()
    private lateinit var tab: View

    /**
     * Routes Rx computation work to the test clock, so throttled clicks depend only on how far
     * tap() moves it; tearDown resets the hook and destroys ARouter so the next test starts
     * afresh.
     */
    @Before fun setUp() { RxJavaHooks.setOnComputationScheduler { clock } }
    @After fun tearDown() { RxJavaHooks.reset(); ARouter.getInstance().destroy() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Two seconds is past the one-second throttle window, so back-to-back taps are all delivered;
     * the isShown check fails the test on a hidden view, and idling runs posted work such as
     * showing a dialog.
     */
    private fun tap(v: View) { clock.advanceTimeBy(2, TimeUnit.SECONDS); assertTrue(v.isShown); v.performClick(); idle() }
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun <T : View> dv(id: Int): T = dialog().findViewById(id)
    private fun <T : View> tv(id: Int): T = tab.findViewById(id)

    /** The launcher's activity, as AppStart.launch() opens it, then the dustbin tab (opening again = a restart). */
    private fun openDustbinTab() {
        AppConfig.saveAgreement(true)
        MmkvUtil.set("is_guide", true)
        val main = AppStart.launch()
        assertEquals(MainActivity::class.java, main.javaClass)
        main as MainActivity
        // Child 4 of the tab bar is the dustbin tab; idle() lets the fragment transaction commit
        // before the fragment is looked up.
        main.tabLayoutView!!.getChildAt(4).performClick()
        idle()
        // single() fails unless exactly one DustbinFragment is attached, and requireView() throws
        // if its view is not created yet.
        tab = main.supportFragmentManager.fragments.filterIsInstance<DustbinFragment>().single().requireView()
        assertTrue(tab.isShown)
    }

    private val ballIds = listOf(R.id.dustbin_img1, R.id.dustbin_img2, R.id.dustbin_img3, R.id.dustbin_img4, R.id.dustbin_img5,
        R.id.dustbin_img6, R.id.dustbin_img7, R.id.dustbin_img8, R.id.dustbin_img9)
    /**
     * Counts only the visible balls among the nine image slots, so the result can never exceed 9.
     */
    private fun balls() = ballIds.count { tv<View>(it).isShown }
    /**
     * Only rows the RecyclerView has laid out are its children, so for these short lists the
     * result is every row in display order.
     */
    private fun rows() = tv<RecyclerView>(R.id.dustbin_rv_dustbin).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun papers() = rows().map { it.findViewById<TextView>(R.id.dustbin_tv_content).text.toString() }

    /**
     * Throws one paper through the add dialog; the confirm tap requires that dialog to still be
     * shown.
     */
    private fun throwPaper(text: String) {
        tap(tv(R.id.dustbin_iv_add))
        assertTrue(dialog() is AddDustbinDialog)
        dv<EditText>(R.id.dustbin_edt_content).setText(text)
        tap(dv(R.id.dustbin_tv_sure))
    }

    @Test
    fun tabShowsCanBallsByCountPapersNewestFirstAndTipWhenEmpty() {
        openDustbinTab()
        assertTrue(tv<View>(R.id.dustbin_tv_add_tip).isShown)
        assertFalse(tv<View>(R.id.dustbin_rv_dustbin).isShown)
        assertFalse(tv<View>(R.id.dustbin_tv_clear).isShown)
        assertEquals(0, balls())
        // Each throw adds one ball and one row; the newest paper is listed first and is the only
        // one with the newest marker.
        listOf("加班", "堵车", "下雨").forEach { throwPaper(it) }
        assertEquals(3, balls())
        assertFalse(tv<View>(R.id.dustbin_tv_add_tip).isShown)
        assertTrue(tv<View>(R.id.dustbin_tv_clear).isShown && tv<View>(R.id.dustbin_iv_clear).isShown)
        assertEquals(listOf("下雨", "堵车", "加班"), papers())
        assertEquals(listOf(true, false, false), rows().map { it.findViewById<View>(R.id.dustbin_iv_newest).isShown })
        // nine balls at most, whatever the stored count
        MmkvUtil.setInt("dustbinCount", 12)
        openDustbinTab()
        assertEquals(9, balls())
        assertEquals(listOf("下雨", "堵车", "加班"), papers())
    }

    @Test
    fun throwIgnoresBlankCountsTo1000KeepsDraftOnCancelAndStopsCountingAt1000() {
        openDustbinTab()
        tap(tv(R.id.dustbin_iv_add))
        val add = dialog()
        val text = dv<EditText>(R.id.dustbin_edt_content)
        assertEquals("0/1000", dv<TextView>(R.id.dustbin_tv_count).text.toString())
        // Blank text is not accepted: the dialog stays open and nothing is stored.
        text.setText("   ")
        tap(dv(R.id.dustbin_tv_sure))
        assertTrue(add.isShowing)
        assertTrue(DustbinUtils.getDustbinList().isEmpty())
        // Input is limited to 1000 characters, so 1001 copies leave the counter at 1000/1000.
        text.setText("烦".repeat(1001))
        assertEquals("1000/1000", dv<TextView>(R.id.dustbin_tv_count).text.toString())
        text.setText("考试没考好")
        // Cancel closes the dialog without throwing, yet the next add dialog shows the draft again
        // and counts its 5 characters.
        tap(dv(R.id.dustbin_tv_cancel))
        assertFalse(add.isShowing)
        assertEquals(0, MmkvUtil.getInt("dustbinCount", 0))
        tap(tv(R.id.dustbin_iv_add))
        assertEquals("考试没考好", dv<EditText>(R.id.dustbin_edt_content).text.toString())
        assertEquals("5/1000", dv<TextView>(R.id.dustbin_tv_count).text.toString())
        tap(dv(R.id.dustbin_tv_sure))
        assertEquals("", MmkvUtil.getString("dustbin_history"))
        // Ids count up from 1 in throw order while the list is newest first, giving [2 to 失眠, 1 to
        // 考试没考好]; a dialog opened after a successful throw starts empty.
        throwPaper("失眠")
        assertEquals(listOf(2 to "失眠", 1 to "考试没考好"), DustbinUtils.getDustbinList().map { it.id to it.content })
        assertEquals(2, MmkvUtil.getInt("dustbinCount", 0))
        tap(tv(R.id.dustbin_iv_add))
        assertEquals("", dv<EditText>(R.id.dustbin_edt_content).text.toString())
        tap(dv(R.id.dustbin_tv_cancel))
        // the cap: at 1000 the paper still goes in, the count stays and the code's toast shows
        MmkvUtil.setInt("dustbinCount", 1000)
        throwPaper("第1001个")
        assertEquals("最多支持丢入1000个纸团", ShadowToast.getTextOfLatestToast())
        assertEquals(1000, MmkvUtil.getInt("dustbinCount", 0))
        assertEquals("第1001个", DustbinUtils.getDustbinList()[0].content)
    }

    @Test
    fun paperDetailSavesEditClosesOnCrossAndDeletesOnItsOtherButton() {
        openDustbinTab()
        listOf("迟到", "吵架", "丢钥匙").forEach { throwPaper(it) }
        // Rows are newest first, so index 2 is the first paper thrown.
        tap(rows()[2])   // "迟到"
        assertTrue(dialog() is DustbinDetailDialog)
        assertEquals("迟到", dv<EditText>(R.id.dustbin_edt_content).text.toString())
        assertEquals("2/1000", dv<TextView>(R.id.dustbin_tv_count).text.toString())
        // The counter counts the spaces too: 6 characters plus 4 spaces gives 10/1000, while
        // saving stores the trimmed text and moves that paper to the top.
        dv<EditText>(R.id.dustbin_edt_content).setText("  迟到了十分钟  ")
        assertEquals("10/1000", dv<TextView>(R.id.dustbin_tv_count).text.toString())
        tap(dv(R.id.dustbin_tv_sure))
        assertEquals(listOf("迟到了十分钟", "丢钥匙", "吵架"), papers())
        tap(rows()[1])
        val detail = dialog()
        dv<EditText>(R.id.dustbin_edt_content).setText("不存")
        // The cross closes the detail dialog without saving the edit.
        tap(dv(R.id.dustbin_iv_fock))
        assertFalse(detail.isShowing)
        assertEquals(listOf("迟到了十分钟", "丢钥匙", "吵架"), papers())
        tap(rows()[2])
        // In the detail dialog this button deletes the paper; ids 1 and 3 remain, so ids are not
        // renumbered.
        tap(dv(R.id.dustbin_tv_cancel))
        assertEquals(listOf("迟到了十分钟", "丢钥匙"), papers())
        assertEquals(listOf(1, 3), DustbinUtils.getDustbinList().map { it.id })
        openDustbinTab()
        assertEquals(listOf("迟到了十分钟", "丢钥匙"), papers())
    }

    @Test
    fun emptyingSetsCountToZeroClearsListAndConfirms() {
        openDustbinTab()
        // With no papers, the center image opens no dialog at all.
        tap(tv(R.id.dustbin_iv_center))
        assertTrue(ShadowDialog.getLatestDialog() == null)   // nothing to empty
        listOf("一", "二", "三").forEach { throwPaper(it) }
        tap(tv(R.id.dustbin_iv_center))
        assertTrue(dialog() is ClearDustbinDialog)
        // bt_cancle keeps all three papers; bt_quit below empties the bin and opens the success
        // dialog.
        tap(dv(R.id.dustbin_bt_cancle))
        assertEquals(3, papers().size)
        tap(tv(R.id.dustbin_iv_center))
        val clear = dialog()
        tap(dv(R.id.dustbin_bt_quit))
        assertFalse(clear.isShowing)
        val success = dialog()
        assertTrue(success is ClearDustbinSuccessDialog && success.isShowing)
        assertEquals(0, MmkvUtil.getInt("dustbinCount", 0))
        assertTrue(DustbinUtils.getDustbinList().isEmpty())
        assertEquals(0, balls())
        assertTrue(tv<View>(R.id.dustbin_tv_add_tip).isShown)
        assertFalse(tv<View>(R.id.dustbin_rv_dustbin).isShown)
        tap(dv(R.id.dustbin_bt_quit))
        assertFalse(success.isShowing)
    }
}
