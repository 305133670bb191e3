// Stand-in for the Umeng analytics SDK (com.umeng.analytics.AnalyticsConfig): the channel is read
// from the UMENG_CHANNEL meta-data of the application, as the manifest declares it.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    /** The UMENG_CHANNEL meta-data value, or null when it is missing or cannot be read. */
    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get("UMENG_CHANNEL");
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
