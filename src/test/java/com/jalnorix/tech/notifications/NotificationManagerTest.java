/*
 * These tests schedule local notifications on a new game activity and inspect them through
 * Robolectric shadows. They check the alarm that is set, the notification shown once the alarm's
 * PendingIntent fires, and which alarms a cancel leaves.
 */
package com.jalnorix.tech.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.os.Looper;

import com.zalrivik.avenuedelmar.UnityPlayerActivity;
import com.zalrivik.avenuedelmar.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

	private Activity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		alarms = shadowOf(activity.getSystemService(AlarmManager.class));
	}

	@Test
	public void scheduledNotificationIsShownWhenTheAlarmGoesOff() throws Exception {
		long now = System.currentTimeMillis();
		NotificationManager.scheduleLocalNotification(60, 7, "first text");
		// The same id 7 is used again: only one alarm may remain, and it must show the later text.
		NotificationManager.scheduleLocalNotification(60, 7, "Your shop is open");
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, scheduled.get(0).getWindowLengthMs());
		// The delay is in seconds, so 60 gives now plus 60000 ms, with 1 s of slack for the time
		// the test takes.
		assertEquals(now + 60000, scheduled.get(0).triggerAtTime, 1000);

		// Fires the alarm by hand. Idling the main looper then runs the work this queued on the
		// main thread.
		scheduled.get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The notification is read back under id 0, not under the scheduled id 7.
		Notification notification = shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getNotification(0);
		assertEquals("Sunday Avenue", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your shop is open", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// This is a raw resource id, so the assertion must follow any change to the app's
		// generated resource ids.
		assertEquals(0x7f020037, notification.getSmallIcon().getResId());
		assertNotNull(notification.getLargeIcon());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Tapping the notification must open UnityPlayerNativeActivity.
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void cancelRemovesOnlyTheGivenAlarms() {
		for (int id = 1; id <= 3; id++) {
			NotificationManager.scheduleLocalNotification(60, id, "text " + id);
		}
		// Ids 1 and 3 are cancelled. The alarm that is left has request code 2, the id it was
		// scheduled with.
		NotificationManager.cancelLocalNotifications(new int[] {1, 3});
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(2, shadowOf(scheduled.get(0).operation).getRequestCode());
	}
}
