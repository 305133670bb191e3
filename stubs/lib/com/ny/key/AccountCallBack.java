// Stand-in for the app maker's com.ny.key key service (AccountCallBack): receives the keys
// KeyInfro hands out; with the stand-in both are always null.
package com.ny.key;

public interface AccountCallBack {

    void baiduInfro(String ak, String sk);
}
