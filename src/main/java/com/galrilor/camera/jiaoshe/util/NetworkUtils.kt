/*
 * Reports whether the active network uses Wi-Fi, cellular or Ethernet, reading the connectivity
 * service from MyApplication.CONTEXT.
 */
package com.galrilor.camera.jiaoshe.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.galrilor.camera.jiaoshe.app.MyApplication

fun isInternetAvailable(): Boolean {
    val connMgr = MyApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // From API 23 the active network's capabilities are checked by transport only, so a Wi-Fi
        // link counts even without validated internet access. A null manager or no active network
        // gives false.
        val capabilities = connMgr?.getNetworkCapabilities(connMgr.activeNetwork)
        if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        ) {
            true
        } else {
            false
        }
    } else {
        // Below API 23 only the Wi-Fi and mobile network types count, so Ethernet is not included.
        val networkInfo = connMgr?.activeNetworkInfo
        if (networkInfo != null && (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE)
        ) {
            true
        } else {
            false
        }
    }
}
