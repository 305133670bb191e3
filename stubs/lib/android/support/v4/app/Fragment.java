/*
 * Stands in for the support library's android.support.v4.app.Fragment, which ARouter 1.5.2 (built
 * against support-v4) tests a fragment route's instance against before handing it its arguments.
 * The app's fragments are AndroidX ones, so the test is simply false and the instance is returned.
 */
package android.support.v4.app;

import android.os.Bundle;

public class Fragment {

    public void setArguments(Bundle args) {
    }
}
