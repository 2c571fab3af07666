/*
 * Keeps one shared stack of activities registered through addActivity. It finishes them newest
 * first, either one at a time or all at once. An activity leaves the stack only when it is
 * finished here.
 */
package one.widebox.umbus.components;

import android.app.Activity;

import java.util.Stack;

/**
 * The open screens, newest last.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes the newest screen.
     */
    public void finishActivity() {
        // An empty stack is left alone, because pop on an empty Stack throws EmptyStackException.
        if (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

    public void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
