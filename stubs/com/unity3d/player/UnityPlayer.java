/*
 * Stand-in for the Unity engine's player, which is not rebuilt here. It keeps the current
 * activity and logs each message sent to the game's scripts under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		// Only logs here; Unity instead calls the named method on the named object.
		Log.i("Unity", gameObject + " " + methodName + " " + message);
	}
}
