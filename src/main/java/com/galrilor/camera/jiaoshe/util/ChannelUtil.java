/*
 * Reads the distribution channel from the UMENG_CHANNEL meta-data entry in the app manifest and
 * offers predicates that test it. Every predicate calls getChannel, which delegates to
 * getChannelName, so each check rereads the manifest. The result is never null, so the string
 * tests below cannot throw on a null channel.
 */
package com.galrilor.camera.jiaoshe.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.AnalyticsConfig;

public class ChannelUtil {
    public static String getChannel(Context context) {
        return getChannelName(context);
    }

    public static String getChannelName(Context ctx) {
        // A null context gives "", which every predicate below treats as no match.
        if (ctx == null) {
            return "";
        }
        String channelName = "";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    // String.valueOf turns the meta-data value into text, so a numeric channel
                    // becomes its decimal text and an absent key becomes the text "null".
                    channelName = String.valueOf(applicationInfo.metaData.get("UMENG_CHANNEL"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, such as the package lookup failing, the channel reported by the
            // Umeng analytics SDK is used instead.
            channelName = AnalyticsConfig.getChannel(ctx);
        }
        return channelName == null ? "" : channelName;
    }

    public static boolean isBaidu(Context context) {
        String channel = getChannel(context);
        // This is a substring test, so "baidu_01" and "mybaidu" both match; the huawei, honor and
        // vivo checks work the same way.
        return channel.contains("baidu");
    }

    public static boolean isHuawei(Context context) {
        String channel = getChannel(context);
        return channel.contains("huawei");
    }

    public static boolean isHonor(Context context) {
        String channel = getChannel(context);
        return channel.contains("honor");
    }

    public static boolean isVivo(Context context) {
        String channel = getChannel(context);
        return channel.contains("vivo");
    }

    public static boolean isXxl(Context context) {
        String channel = getChannel(context);
        // Exact match, so "xxl-tx" and "xxl-ss" do not count as "xxl".
        return "xxl".equals(channel);
    }

    public static boolean isXxlTx(Context context) {
        String channel = getChannel(context);
        return "xxl-tx".equals(channel);
    }

    public static boolean isXxlSs(Context context) {
        String channel = getChannel(context);
        return "xxl-ss".equals(channel);
    }

    public static boolean isXiaoMiSd(Context context) {
        String channel = getChannel(context);
        return "xiaomisd".equals(channel);
    }

    public static boolean isEndsWithLm(Context context) {
        String channel = getChannel(context);
        // This suffix test can overlap with the others; for example "huaweilm" satisfies both this
        // and isHuawei.
        return channel.endsWith("lm");
    }

}
