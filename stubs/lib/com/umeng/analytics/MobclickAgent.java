// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): no analytics are
// collected or sent; events are dropped.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    /** No-op. */
    public static void onEvent(Context context, String eventId) {
    }
}
