/*
 * Robolectric tests of the first screens: the consent dialog on a first launch, its agreement
 * links and refusal, the guide pages, the main screen's tabs and the double back press to exit.
 * Each test reaches the app through AppStart.launch or builds the guide directly. Two tests save
 * consent before launching, and one of them also sets the guide flag, so no dialog appears in
 * those.
 */
package com.galrilor.camera.jiaoshe

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.dialog.AgreementDialog
import com.galrilor.camera.jiaoshe.ext.AppConfig
import com.galrilor.camera.jiaoshe.ext.Constants
import com.galrilor.camera.jiaoshe.ui.MainActivity
import com.galrilor.camera.jiaoshe.ui.base.BaseFragment
import com.galrilor.camera.jiaoshe.ui.splash.GuideActivity
import com.galrilor.camera.jiaoshe.ui.web.UserActivity
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.view.tab.widget.TabLayoutView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun firstLaunchAsksConsentThenShowsTheGuide() {
        val main = AppStart.launch()
        // A first launch has no saved consent, so the latest dialog is the agreement dialog, and
        // it is still showing.
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        assertTrue(dialog.isShowing)
        assertFalse(AppConfig.isAgree())

        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AppConfig.isAgree())
        // Agreeing saves consent, starts the guide and finishes the launched activity.
        assertEquals(GuideActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun consentLinksOpenTheAgreementsAndRefusingCloses() {
        val main = AppStart.launch()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        val text = dialog.findViewById<TextView>(R.id.tv_agreement)
        // The agreement text carries exactly two ClickableSpans. Clicking each one starts
        // UserActivity with the url extra of its document.
        val links = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        links.forEach { it.onClick(text) }
        val app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        // nextStartedActivity takes intents off the queue in start order, so the two reads give
        // the first link's intent and then the second's.
        assertEquals(listOf("user_agreement", "privacy_agreement"), List(2) {
            app.nextStartedActivity.also { i -> assertEquals(UserActivity::class.java.name, i.component!!.className) }.getStringExtra("url")
        })

        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        // Cancel leaves consent unsaved and still finishes the activity.
        assertFalse(AppConfig.isAgree())
        assertTrue(main.isFinishing)
    }

    @Test
    fun guideStartButtonOnTheLastPageOpensTheMainScreen() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.itemCount)
        // There is no smooth scroll, and the idle lets ViewPager2 lay out the last page before it
        // is looked up.
        pager.setCurrentItem(2, false)
        idle()
        // ViewPager2's first child is its inner RecyclerView, which holds the page views.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView
        page.findViewById<View>(R.id.btnStart).performClick()

        // The start button saves the guide flag, opens MainActivity and finishes the guide.
        assertTrue(MmkvUtil.getBoolean("is_guide"))
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun laterLaunchShowsTheMainScreenWithFiveTabsThatEachOpen() {
        AppConfig.saveAgreement(true)
        MmkvUtil.set("is_guide", true)
        val main = AppStart.launch() as FragmentActivity
        // With consent saved and the guide seen, no dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java, main.javaClass)

        val tabs = (main as MainActivity).tabLayoutView as TabLayoutView
        // There is one child view per tab, matching Constants.tabBeanList, which the loop walks by
        // index.
        assertEquals(5, tabs.childCount)
        Constants.tabBeanList.forEachIndexed { index, tab ->
            tabs.getChildAt(index).performClick()
            idle()
            // After each click exactly one BaseFragment is visible, and its view must sit in
            // fl_container. The tab's txt names the failing tab in the assert message.
            val shown = main.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().single { it.isVisible }
            assertTrue(tab.txt, shown.requireView().parent === main.findViewById<FrameLayout>(R.id.fl_container))
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsCloses() {
        AppConfig.saveAgreement(true)
        val main = AppStart.launch()
        main.onBackPressed()
        // The first back press only shows the exit hint toast. The second comes with no time
        // passed, so it falls inside the window and finishes the activity.
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
