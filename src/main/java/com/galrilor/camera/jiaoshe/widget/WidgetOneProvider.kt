/*
 * Keeps the "isCreateWg" flag in step with whether any instance of the widget exists, and redraws
 * the widget through updateAppWidget on each update pass. updateAppWidget draws nothing while that
 * flag is false, so onEnabled must run before any update can show content.
 */
package com.galrilor.camera.jiaoshe.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.androidx.utils.PlateMmkvUtils

class WidgetOneProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // The context is nullable here, so a null context skips the redraw.
        context?.let { updateAppWidget(it) }
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        // The system calls onEnabled when the first instance of this provider is placed, and this
        // turns redraws on.
        PlateMmkvUtils.set("isCreateWg", true)
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        // The system calls onDisabled after the last instance is removed, so later updates draw
        // nothing.
        PlateMmkvUtils.set("isCreateWg", false)
    }

    /**
     * Adds 7·k for k from 0 to 40, so the result is 7 × 820 = 5740.
     */
    fun sumSevenMultiples(): Int {
        var sum = 0
        var k = 0
        while (k < 41) {
            sum += k * 7
            k++
        }
        return sum
    }

    fun placeholder() {
        Unit
    }

}
