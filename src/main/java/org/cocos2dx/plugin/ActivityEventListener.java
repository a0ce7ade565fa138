/*
 * Fans each activity result out to every registered listener, in the order they were added. The
 * shared instance in PluginWrapper is the one the game's activity forwards to.
 */
package org.cocos2dx.plugin;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityEventListener {
	/**
	 * Nothing is ever removed and duplicates are not checked, so a listener added twice is called
	 * twice. The tests clear this list by reflection.
	 */
	private final List<ActivityEventListener> mListeners = new ArrayList<ActivityEventListener>();

	public void addListener(ActivityEventListener listener) {
		mListeners.add(listener);
	}

	// hands the result to every registered listener
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityEventListener listener : mListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
