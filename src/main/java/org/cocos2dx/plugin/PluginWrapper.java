/*
 * Static helpers shared by the plug-ins: one activity-result dispatcher and a way to run work on
 * the main thread.
 */
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	private static final ActivityEventListener mActivityEventListener = new ActivityEventListener();

	public static void runOnMainThread(Runnable r) {
		// post always queues r, even when called on the main thread, so the tests idle the main
		// looper before checking results.
		new Handler(Looper.getMainLooper()).post(r);
	}

	// the game's activity hands each onActivityResult to this listener
	public static ActivityEventListener getActivityEventListener() {
		return mActivityEventListener;
	}
}
