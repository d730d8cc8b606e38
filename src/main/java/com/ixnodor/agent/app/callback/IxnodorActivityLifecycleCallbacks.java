/*
 * Forwards the create, start and stop callbacks of Activities to MobileDispatcher's session
 * observer, as the Activity's class name plus a method label. Resume, pause, save-state and
 * destroy callbacks are left empty. The observer is looked up on every callback, so events that
 * arrive before it is set are dropped.
 */
package com.ixnodor.agent.app.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Registered by MobileDispatcher at start. Feeds the Activities' create, start and stop to the
 * session observer, which ends a session when every started Activity has stopped.
 */
public class IxnodorActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Swallows any exception from the observer, so the agent never makes the app's own lifecycle
     * callback fail. A null activity is skipped.
     */
    private static void session(Activity activity, String method) {
        try {
            if (MobileDispatcher.sessionObserver != null && activity != null) {
                MobileDispatcher.sessionObserver.addActivityEvent(activity.getClass().getName(), method);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        session(activity, "onCreate");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        session(activity, "onStart");
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        session(activity, "onStop");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
