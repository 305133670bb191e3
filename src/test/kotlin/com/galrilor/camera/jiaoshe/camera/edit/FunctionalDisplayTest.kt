/*
 * Robolectric tests of the feature intro screen. Each test revokes all-files access, opens the
 * screen by class name with a type, taps the use button and then the dialog's bt_quit, and answers
 * the settings request that follows. Granting access and returning RESULT_OK should start the
 * picker with the same type and finish the intro. Returning RESULT_CANCELED should show a toast
 * and start no picker.
 */
package com.galrilor.camera.jiaoshe.camera.edit

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.galrilor.camera.jiaoshe.R
import com.galrilor.camera.jiaoshe.camera.FunctionalDisplayActivity
import com.galrilor.camera.jiaoshe.camera.SelectPictureBaseVMActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 1: the feature intro, opened by its intent, asks for storage access and opens the picker. */
@RunWith(RobolectricTestRunner::class)
class FunctionalDisplayTest {

    /**
     * Access is revoked first so the intro has to ask. Resolving the intent through the package
     * manager fails the test before Robolectric builds anything if the activity is not declared.
     */
    private fun open(type: Int): FunctionalDisplayActivity {
        allFilesAccess(false)
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent().setClassName(app, FunctionalDisplayActivity::class.java.name).putExtra("type", type)
        assertNotNull("registered in the manifest", app.packageManager.resolveActivity(intent, 0))
        return Robolectric.buildActivity(FunctionalDisplayActivity::class.java, intent).setup().get()
    }

    @Test
    fun introShowsFeatureThenAsksStorageAccessAndOpensPickerWithType() {
        val activity = open(2)
        val lottie = activity.findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display)
        // The title and message are only checked once the Lottie view has a composition.
        idleUntil { lottie.composition != null }
        assertEquals("老照片修复", activity.findViewById<TextView>(R.id.camera_functional_display_title).text)
        assertEquals("无损修复高清画质，还原你记忆中的色彩", activity.findViewById<TextView>(R.id.camera_functional_display_message).text)

        activity.findViewById<View>(R.id.camera_tv_functional_display_immediate_use).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_quit).performClick()
        // The dialog button must lead to the all-files access settings page, started for a result.
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)

        // Access is granted before the result is delivered, in the order it happens when the user
        // comes back from settings.
        allFilesAccess(true)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(SelectPictureBaseVMActivity::class.java.name, picker.component!!.className)
        assertEquals(2, picker.getIntExtra("type", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusedStorageAccessOpensNothing() {
        val activity = open(1)
        activity.findViewById<View>(R.id.camera_tv_functional_display_immediate_use).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_quit).performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals("无法使用文件权限", ShadowToast.getTextOfLatestToast())
        // Drains every started intent until null and checks that none of them targets the picker.
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.component?.className == SelectPictureBaseVMActivity::class.java.name })
    }
}
