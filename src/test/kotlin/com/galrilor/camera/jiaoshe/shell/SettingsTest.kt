/*
 * Runs the settings screen and the screens it opens under Robolectric against a local HTTP server
 * from StubServer. The server is started on a free port before each test and stopped after it. The
 * app is pointed at the server through the stub.server system property, and its answers come back
 * on worker threads. Because of that, waitFor sleeps in real time and runs the main looper until a
 * condition holds. Opened screens are followed by taking the next started intent and building that
 * activity from it. request lets a test read the server's own answers to compare with what the app
 * shows or stores.
 */
package com.galrilor.camera.jiaoshe.shell

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.galrilor.camera.jiaoshe.AppStart
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.dialog.DeleteUserDialog
import com.galrilor.camera.jiaoshe.dialog.UpdateVersionDialog
import com.galrilor.camera.jiaoshe.ext.AppConfig
import com.galrilor.camera.jiaoshe.ui.mine.AboutUsActivity
import com.galrilor.camera.jiaoshe.ui.mine.ContactActivity
import com.galrilor.camera.jiaoshe.ui.mine.FeedbackActivity
import com.galrilor.camera.jiaoshe.ui.mine.SettingActivity
import com.galrilor.camera.jiaoshe.ui.mine.SettingFragment
import com.galrilor.camera.jiaoshe.ui.mine.YoungModeActivity
import com.galrilor.camera.jiaoshe.ui.mine.YoungModeSwitchDialog
import com.galrilor.camera.jiaoshe.ui.web.H5Activity
import com.galrilor.camera.jiaoshe.ui.web.UserActivity
import com.galrilor.camera.jiaoshe.util.AppSizeUtils
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.SPUtils
import com.galrilor.camera.jiaoshe.view.BeiAnView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Issue 4: settings and what it opens, against the stand-in API server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Set anew for each test in startServer; the lateinit fields throw if they are read before it
     * runs.
     */
    private lateinit var server: HttpServer
    private lateinit var base: String
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The version name comes from the package manager, so a test that changes the package info
     * also changes what this returns.
     */
    private val version get() = app.packageManager.getPackageInfo(app.packageName, 0).versionName

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which the next line reads back.
        server = StubServer.start(0)
        base = "http://127.0.0.1:${server.address.port}"
        // The app is pointed at this server through this property, and the tests assert it by
        // expecting URLs that start with base.
        System.setProperty("stub.server", base)
    }

    @After
    fun stopServer() {
        // Cleared before stopping, so nothing started later is pointed at a port that is no longer
        // listening; stop(0) closes the server at once.
        System.clearProperty("stub.server")
        server.stop(0)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (network answers come back through it). */
    private fun waitFor(condition: () -> Boolean) {
        // The deadline is fifteen seconds of real time, not looper time, because the network work
        // runs on real threads.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // The sleep lets worker threads make progress; idle then runs the callbacks they
            // posted to the main looper.
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * setup runs create, start and resume; the idle afterwards runs work the screen posted while
     * starting.
     */
    private fun openSettings(): SettingActivity = Robolectric.buildActivity(SettingActivity::class.java).setup().get().also { idle() }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun <T : Activity> started(type: Class<T>): T {
        // nextStartedActivity removes the intent from the queue, so each screen opened by the app
        // can be followed only once.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        // Building from the recorded intent keeps its extras, which the screen may read.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun request(path: String, body: String? = null): ByteArray {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        // With no body this is a GET. With a body it is a POST whose output must be enabled before
        // it is written. A status that is not a success makes inputStream throw, which fails the
        // test.
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return connection.inputStream.use { it.readBytes() }
    }

    @Test
    fun settingsShowsTheVersionAndAboutShowsLogoAndVersion() {
        val settings = openSettings()
        // The settings row shows "V " with a space, while the About screen below shows "V" with no
        // space.
        assertEquals("V $version", settings.findViewById<TextView>(R.id.iv_update_right).text.toString())
        settings.click(R.id.icon_gy_user)
        val about = started(AboutUsActivity::class.java)
        assertEquals("V$version", about.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals(R.mipmap.icon_logo, shadowOf(about.findViewById<ImageView>(R.id.v_logo).drawable).createdFromResId)
    }

    @Test
    fun settingsRecreatedAfterRotationHoldsOneSettingsPage() {
        // recreate destroys the activity and builds it again, as a rotation does. Restoring the
        // fragment and adding a new one would leave two SettingFragments.
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup().recreate()
        idle()
        assertEquals(1, controller.get().supportFragmentManager.fragments.filterIsInstance<SettingFragment>().size)
    }

    @Test
    fun agreementRowFetchesTheListOverTheCacheAndLoadsThePage() {
        // A stale cached address is seeded first. The row must still fetch the list, load the
        // fetched address and overwrite the cache.
        MmkvUtil.set("user_agreement", "https://stale.example/user.html")
        openSettings().click(R.id.rl_xy)
        val web = started(UserActivity::class.java).findViewById<WebView>(R.id.webView)
        waitFor { shadowOf(web).lastLoadedUrl != null }
        val url = shadowOf(web).lastLoadedUrl
        assertEquals("$base/ntyyap/page/user.html", url)
        // Asks the server for the loaded page to confirm that it really serves the agreement page
        // with its expected title.
        assertTrue(String(request(url.removePrefix(base))).contains("<title>用户协议</title>"))
        // One fetch of the list fills the cache for the other agreements too, not only the one
        // opened.
        assertEquals("$base/ntyyap/page/privacy.html", MmkvUtil.getString("privacy_agreement"))
        assertEquals("$base/ntyyap/page/sdk_list.html", MmkvUtil.getString("sdk_list_agreement"))
        assertEquals("$base/ntyyap/page/detailed_list.html", MmkvUtil.getString("detailed_list_agreement"))
    }

    @Test
    fun consentLinksUseTheCachedAddressElseFetchTheList() {
        MmkvUtil.set("privacy_agreement", "https://cached.example/privacy.html")
        AppStart.launch()
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_agreement)
        // The destructuring takes the first two clickable spans in text order, privacy first and
        // then user; an array with fewer than two spans throws.
        val (privacy, user) = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        privacy.onClick(text)
        val cached = started(UserActivity::class.java).findViewById<WebView>(R.id.webView)
        // The privacy address was cached, so it loads at once with no wait; the user link below
        // has no cache and has to wait for the fetch.
        assertEquals("https://cached.example/privacy.html", shadowOf(cached).lastLoadedUrl)
        user.onClick(text)
        val fetched = started(UserActivity::class.java).findViewById<WebView>(R.id.webView)
        waitFor { shadowOf(fetched).lastLoadedUrl != null }
        assertEquals("$base/ntyyap/page/user.html", shadowOf(fetched).lastLoadedUrl)
    }

    @Test
    fun updateCheckShowsTheNewVersionAndInstallsTheDownloadedApk() {
        // The download is run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The test asks for the same config key the app asks for, so the expected text and
        // download address come from the server's own answer.
        val answer = JsonParser.parseString(String(request("/ntyyap/agmbrv/configInfo/list.json",
            """{"appSource":"jsxj","configKey":"version_message_info"}"""))).asJsonObject
        // configValue is a JSON document stored as a string inside data, so it is parsed a second
        // time.
        val info = JsonParser.parseString(answer["data"].asJsonObject["configValue"].asString).asJsonObject
        openSettings().click(R.id.rl_update)
        waitFor { ShadowDialog.getLatestDialog() is UpdateVersionDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(info["versionBody"].asString, dialog.findViewById<TextView>(R.id.bbjs_vrtsions).text.toString())
        dialog.findViewById<View>(R.id.gx_versions).performClick()
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast())
        // The dialog's buttons are hidden as soon as the download starts, before it finishes.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.ll_update_buttons).visibility)
        // The dialog closes only when the download finishes, and only then is the install intent
        // started.
        waitFor { !dialog.isShowing }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("${app.packageName}.fileprovider", install.data!!.authority)
        // The content URI goes through the app's fileprovider. Its last segment names the file
        // saved under filesDir/downloadApk.
        val apk = File(app.filesDir, "downloadApk/${install.data!!.lastPathSegment}").readBytes()
        // Strips base from the download address so that request can fetch the same bytes from the
        // server and compare them whole.
        assertArrayEquals(request(info["downloadUrl"].asString.removePrefix(base)), apk)
    }

    @Test
    fun updateCheckToastsLatestOnlyWhenTheServerSaysSo() {
        // With the installed version raised to 1.1.0, the server's version info is expected to
        // give the up-to-date toast, not the dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.1.0"
        openSettings().click(R.id.rl_update)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        // Nothing listens on loopback port 1, so the check fails to connect and shows the failure
        // toast.
        System.setProperty("stub.server", "http://127.0.0.1:1")
        // Reset so that waitFor cannot pick up the earlier toast.
        ShadowToast.reset()
        openSettings().click(R.id.rl_update)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("检查更新失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog() is UpdateVersionDialog)
    }

    @Test
    fun versionComparison() {
        // isUpdate(current, new) is expected to compare each segment as a number: 9 < 10 makes
        // 1.2.10 newer. A missing segment ranks below a present one, so 1.2 < 1.2.1. Equal
        // versions are no update.
        assertTrue(AppSizeUtils.isUpdate("1.0.0", "1.1.0"))
        assertTrue(AppSizeUtils.isUpdate("1.2.9", "1.2.10"))
        assertTrue(AppSizeUtils.isUpdate("1.2", "1.2.1"))
        assertFalse(AppSizeUtils.isUpdate("1.1.0", "1.1.0"))
        assertFalse(AppSizeUtils.isUpdate("1.3.0", "1.2.10"))
        assertFalse(AppSizeUtils.isUpdate("1.2.1", "1.2"))
    }

    @Test
    fun feedbackIsStoredByTheServerWhoseMessageIsToasted() {
        openSettings().click(R.id.rl_yjfk_mine)
        val feedback = started(FeedbackActivity::class.java)
        // nanoTime makes the content unique, because the server's feedback file in the temp
        // directory is kept from run to run.
        val content = "对焦太慢 ${System.nanoTime()}"
        // This radio button is expected to arrive at the server as feedbackType 3, as asserted
        // below.
        feedback.findViewById<RadioButton>(R.id.rb_gz).isChecked = true
        feedback.findViewById<EditText>(R.id.et_idea).setText(content)
        feedback.findViewById<EditText>(R.id.et_phone).setText("13800138000")
        feedback.click(R.id.tv_commit)
        waitFor { feedback.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("感谢您的反馈"))
        // The server appends each feedback as one JSON line, and last picks this run's record by
        // its unique content.
        val stored: JsonObject = File(System.getProperty("java.io.tmpdir"), "stubserver/feedback.jsonl").readLines()
            .map { JsonParser.parseString(it).asJsonObject }.last { it["content"].asString == content }
        assertEquals(3, stored["feedbackType"].asInt)
        assertEquals("13800138000", stored["contactInformation"].asString)
        assertEquals(version, stored["appVersion"].asString)
    }

    @Test
    fun feedbackFieldChecks() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val idea = feedback.findViewById<EditText>(R.id.et_idea)
        val phone = feedback.findViewById<EditText>(R.id.et_phone)
        // A seven-digit number is rejected before the content is checked.
        phone.setText("1380013")
        feedback.click(R.id.tv_commit)
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        phone.setText("13800138000")
        // Content made only of spaces counts as empty.
        idea.setText("   ")
        feedback.click(R.id.tv_commit)
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        // The field caps input at 200 characters and toasts when text is cut, with no submit
        // needed.
        idea.setText("很".repeat(250))
        assertEquals(200, idea.length())
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        // None of the rejected submissions closed the screen.
        assertFalse(feedback.isFinishing)
    }

    @Test
    fun revokingConsentClosesEveryScreenAfterThreeSeconds() {
        // Consent is saved here, since this class sets none before each test, so launch goes past
        // the consent step to the main screen.
        AppConfig.saveAgreement(true)
        val main = AppStart.launch()
        val settings = openSettings()
        settings.click(R.id.rl_delete_user)
        val dialog = ShadowDialog.getLatestDialog() as DeleteUserDialog
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // Consent is still set right after the confirm; it is cleared, and push turned off, only
        // when the three seconds have run on the looper clock.
        assertTrue(AppConfig.isAgree())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(AppConfig.isAgree())
        assertFalse(SPUtils.getInstance().getBoolean("push", true))
        assertTrue(main.isFinishing && settings.isFinishing)
    }

    @Test
    fun deletingTheAccountWarnsThenConfirmsThenExits() {
        AppConfig.saveAgreement(true)
        val settings = openSettings()
        settings.click(R.id.rl_delete)
        // Each confirm opens the next dialog, and getLatestDialog returns the newest one, so the
        // loop walks the warning and then the confirmation.
        for ((title, button) in listOf("注销提示" to "注销", "确认注销" to "确定")) {
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(title, dialog.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals(button, dialog.findViewById<TextView>(R.id.tv_sure).text.toString())
            dialog.findViewById<View>(R.id.tv_sure).performClick()
        }
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(AppConfig.isAgree())
        assertTrue(settings.isFinishing)
    }

    @Test
    fun beiAnLinkOpensTheWebPageWhichShowsItsTitleAndClosesWithOk() {
        val settings = openSettings()
        // The view is built directly on the settings activity, and its click starts H5Activity
        // from there.
        BeiAnView(settings).performClick()
        val page = started(H5Activity::class.java)
        val web = page.findViewById<WebView>(R.id.webView)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", shadowOf(web).lastLoadedUrl)
        // No real page loads under Robolectric, so the title callback is called by hand to check
        // that the page title is shown.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "ICP备案查询")
        assertEquals("ICP备案查询", page.findViewById<TextView>(R.id.tv_title).text.toString())
        (shadowOf(web).getJavascriptInterface("android") as H5Activity).goMain()
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun contactCopiesTheNumber() {
        val contact = Robolectric.buildActivity(ContactActivity::class.java, Intent(app, ContactActivity::class.java)).setup().get()
        contact.click(R.id.qqfz)
        assertEquals("123456789", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun youngModeSwitchesOnAndOffAndTheButtonFollows() {
        // Two passes: the first switches the mode on, the second switches it off again. Each pass
        // builds a new activity, so its button reflects what the previous pass saved.
        for ((before, question, after) in listOf(Triple("开启", "确认开启青少年模式吗？", "关闭"), Triple("关闭", "确认关闭青少年模式吗？", "开启"))) {
            val young = Robolectric.buildActivity(YoungModeActivity::class.java, Intent(app, YoungModeActivity::class.java)).setup().get()
            val button = young.findViewById<TextView>(R.id.tv_btn)
            assertEquals(before, button.text.toString())
            button.performClick()
            val dialog = ShadowDialog.getLatestDialog() as YoungModeSwitchDialog
            assertEquals(question, dialog.findViewById<TextView>(R.id.tv_content).text.toString())
            dialog.findViewById<View>(R.id.bt_setting).performClick()
            assertEquals(after, button.text.toString())
            // The saved flag is true exactly when the button afterwards offers to switch the mode
            // off.
            assertEquals(after == "关闭", SPUtils.getInstance().getBoolean("youngMode", false))
        }
    }
}
