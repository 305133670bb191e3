// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2.Permission): the result of
// a permission request.
package com.tbruyelle.rxpermissions2;

public class Permission {

    public final boolean granted;

    Permission(boolean granted) {
        this.granted = granted;
    }
}
