// Stand-in for the app maker's com.ny.key key service (KeyInfro). There is no key service here:
// every request is refused, and the callback is told so with no key (nulls).
package com.ny.key;

public final class KeyInfro {

    private KeyInfro() {
    }

    /** Always refuses: the callback gets null for both values. */
    public static void getAcccount(String appId, boolean flag, String appSecret, AccountCallBack callBack) {
        if (callBack != null) {
            callBack.baiduInfro(null, null);
        }
    }
}
