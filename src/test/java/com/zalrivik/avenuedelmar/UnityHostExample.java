/*
 * Prints, rather than asserts, what a local notification does end to end. The activity is set up,
 * a notification is scheduled and its alarm fired at once. The shown notification and every
 * message sent to Unity are then written to standard output.
 */
package com.zalrivik.avenuedelmar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.os.Looper;

import com.jalnorix.tech.notifications.NotificationManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android launches the game's activity, and this plays the Unity game's scripts by
 * scheduling a local notification with the text given as -Dtext=...
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		// Due in 10 s with id 1; a default text is used when -Dtext is not given.
		NotificationManager.scheduleLocalNotification(10, 1, System.getProperty("text", "Come back to the game"));

		// The alarm goes off.
		AlarmManager alarms = UnityPlayer.currentActivity.getSystemService(AlarmManager.class);
		// Fires the alarm now instead of waiting the 10 s.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		// The notification is read back under id 0.
		Notification shown = shadowOf(UnityPlayer.currentActivity.getSystemService(android.app.NotificationManager.class)).getNotification(0);
		System.out.println("Notification: " + shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		for (ShadowLog.LogItem message : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("Reached Unity: " + message.msg);
		}
	}
}
