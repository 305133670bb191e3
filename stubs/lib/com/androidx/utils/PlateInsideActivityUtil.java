// Stand-in for the app maker's com.androidx.utils library (PlateInsideActivityUtil): a process-wide
// stack of the app's open activities, so they can all be closed together.
package com.androidx.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class PlateInsideActivityUtil {

    private static final PlateInsideActivityUtil INSTANCE = new PlateInsideActivityUtil();

    private final List<Activity> stack = new ArrayList<>();

    private PlateInsideActivityUtil() {
    }

    public static PlateInsideActivityUtil getInstance() {
        return INSTANCE;
    }

    /** Pushes the activity on top of the stack (once; a second add moves it to the top). */
    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        stack.remove(activity);
        stack.add(activity);
    }

    /** Takes the activity off the stack and finishes it unless it is already finishing. */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            stack.remove(activity);
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Empties the stack, finishing every activity on it, top first. */
    public void popAllActivity() {
        List<Activity> all;
        synchronized (this) {
            all = new ArrayList<>(stack);
            stack.clear();
        }
        for (int i = all.size() - 1; i >= 0; i--) {
            Activity activity = all.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
