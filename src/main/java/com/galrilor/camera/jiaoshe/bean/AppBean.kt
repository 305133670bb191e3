package com.galrilor.camera.jiaoshe.bean

import android.graphics.drawable.Drawable

/** An installed app as listed by getAppList. */
data class AppBean(val name: String, val packageName: String, val icon: Drawable, var checked: Boolean)
