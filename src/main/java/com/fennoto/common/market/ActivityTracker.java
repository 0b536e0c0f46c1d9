/*
 * Application subclass that stores itself and follows activity lifecycle callbacks. Its static
 * getters hand out a Context and the resumed Activity to code that has neither. Both values live
 * in static fields.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * The application: keeps its context and the activity in front for code without one.
 */
public class ActivityTracker extends Application implements Application.ActivityLifecycleCallbacks {

	private static ActivityTracker instance;
	private static Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext returns null until this line has run.
		instance = this;
		registerActivityLifecycleCallbacks(this);
	}

	public static Context getContext() {
		return instance;
	}

	public static Activity getCurrentActivity() {
		// This is null between a pause and the next resume.
		return currentActivity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Only the tracked activity clears the field, so the pause of some other activity never
		// wipes the current one.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
