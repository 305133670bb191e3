/*
 * Drives the app under Robolectric and checks what it shows outside its screens: the ongoing
 * foreground notification, its redraw through a broadcast receiver, a short-lived banner, and the
 * pinned home-screen widget. Each test starts with consent saved. startApp launches the app, takes
 * the service start that launch recorded and runs that service by hand, because Robolectric only
 * records service starts. Taps go through views inflated from the notification or the widget, and
 * the activity each tap starts is read back from the application's shadow.
 */
package com.galrilor.camera.jiaoshe.shell

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.galrilor.camera.jiaoshe.AppStart
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ext.AppConfig
import com.galrilor.camera.jiaoshe.notify.ForegroundService
import com.galrilor.camera.jiaoshe.notify.NotifyReceiver
import com.galrilor.camera.jiaoshe.ui.MainActivity
import com.galrilor.camera.jiaoshe.widget.WidgetOneProvider
import com.galrilor.camera.jiaoshe.widget.showAppWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration
import kotlin.math.ceil

/** Issue 11: the foreground notification, its refresh receiver, the banner and the widget. */
@RunWith(RobolectricTestRunner::class)
class NotifyWidgetTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = app.getSystemService(NotificationManager::class.java)

    @Before
    fun consent() {
        // Robolectric keeps the app's statics from test to test, each with a new Application.
        NotifyReceiver::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Saved before any launch, so AppStart.launch goes past the consent step. startApp and the
        // banner test both rely on this.
        AppConfig.saveAgreement(true)
    }

    /** Starts the app after consent, and runs the service it starts. */
    private fun startApp(): ForegroundService {
        AppStart.launch()
        // nextStartedService removes the recorded intent from the queue, so a second call would
        // not return the same start.
        val start = shadowOf(app).nextStartedService
        assertEquals(ForegroundService::class.java.name, start.component?.className)
        // Builds the service from the recorded intent, then runs onCreate and onStartCommand with
        // flags 0 and start id 1, as the system would.
        return Robolectric.buildService(ForegroundService::class.java, start).create().startCommand(0, 1).get()
    }

    /** Taps the notification's view and returns the activity that the tap starts. */
    private fun tap(notification: Notification): String? {
        // contentView holds RemoteViews; applying them inflates real views into a throwaway
        // parent, so performClick runs the click intent set on ry_content.
        notification.contentView.apply(app, FrameLayout(app)).findViewById<View>(R.id.ry_content).performClick()
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    @Test
    fun foregroundNotificationRunsAfterStartOpensTheAppAndRedraws() {
        val service = startApp()
        assertEquals(service, ForegroundService.getInstance())
        // single throws unless exactly one active notification has the id the service last passed
        // to startForeground.
        val shown = notifications.activeNotifications.single { it.id == shadowOf(service).lastForegroundNotificationId }.notification
        assertTrue(shown.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(R.layout.layout_notification, shown.contentView.layoutId)
        assertEquals(MainActivity::class.java.name, tap(shown))
        service.update()
        // assertNotSame checks object identity, so update has to post a new Notification object,
        // not change the old one.
        assertNotSame(shown, shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun refreshActionUpdatesTheNotificationOfTheRunningService() {
        val service = startApp()
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is NotifyReceiver && it.intentFilter.hasAction("clearactivity_action") })
        val shown = shadowOf(service).lastForegroundNotification
        // Makes the ActivityManager report ForegroundService as running, so the receiver's lookup
        // of running services finds it.
        val running = ActivityManager.RunningServiceInfo().also { it.service = ComponentName(app, ForegroundService::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        app.sendBroadcast(Intent("clearactivity_action").setPackage(app.packageName))
        // The broadcast is only delivered once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(shown, shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun bannerShowsOpensTheAppAndIsRemovedAfterFiveSeconds() {
        AppStart.launch()
        val banner = notifications.activeNotifications.single { it.id == 88888 }.notification
        assertEquals("hengfu", banner.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("hengfu").importance)
        assertEquals(MainActivity::class.java.name, tap(banner))
        // idleFor moves Robolectric's clock on by five seconds and runs the delayed work that
        // comes due, so the test does not really wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(notifications.activeNotifications.any { it.id == 88888 })
    }

    @Test
    fun pinnedWidgetShowsRamAndStorageAndOpensTheApp() {
        // MemTotal is given in kB: for example, 15,900,000 kB / 1024 / 1024 is about 15.2, which
        // rounds up to 16.
        val ramGb = ceil(File("/proc/meminfo").readLines().first().split(Regex("\\s+"))[1].toDouble() / 1024 / 1024).toInt()
        // A quarter of the RAM is free, so the progress bar at 25 matches the free share.
        val memory = ActivityManager.MemoryInfo().also { it.availMem = ramGb * 1024L * 1024 * 1024 / 4 }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(memory)
        // 60 GB data partition (sold as 64 GB) with 16 GB free, in blocks of 4096 bytes
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 15_728_640, 4_194_304, 4_194_304)
        val widgets = AppWidgetManager.getInstance(app)
        val provider = ComponentName(app, WidgetOneProvider::class.java)
        assertFalse(showAppWidget(app))
        shadowOf(widgets).setRequestPinAppWidgetSupported(true)
        assertTrue(showAppWidget(app))
        val pinned = widgets.getAppWidgetIds(provider).single()
        // Creating a widget of this provider runs its update, which fills in the views that are
        // then read for the pinned id.
        shadowOf(widgets).createWidget(WidgetOneProvider::class.java, R.layout.layout_widget_one)
        val view = shadowOf(widgets).getViewFor(pinned)
        assertEquals("${ramGb}GB", view.findViewById<TextView>(R.id.tv_clear).text.toString())
        // The 64 and 75 asserted below match the marketed 64 GB with 16 GB free: (64 − 16) / 64 is
        // 75%, while using the real 60 GB would give 44/60, about 73.
        assertEquals(25, view.findViewById<ProgressBar>(R.id.clear_progressbar).progress)
        assertEquals("64GB", view.findViewById<TextView>(R.id.tv_speed).text.toString())
        assertEquals(75, view.findViewById<ProgressBar>(R.id.speed_progressbar).progress)
        view.findViewById<View>(R.id.ry_content).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        // Checks that the click started exactly one activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
