/*
 * Schedules and cancels local notifications as alarm-driven broadcasts to a receiver class named
 * in the app's manifest meta-data. Both public methods first resolve that class into the shared
 * static field, then build the same kind of broadcast intent, with the notification id as the
 * PendingIntent request code. Because of this, a later cancel with the same id finds the alarm
 * that an earlier schedule call registered.
 */
package com.jalnorix.tech.notifications;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public final class NotificationManager {

	/**
	 * Receiver class looked up from meta-data and kept for later calls. It stays null after a
	 * failed lookup, so the next call tries the lookup again.
	 */
	static Class sAlarmReceiver;

	public static void scheduleLocalNotification(int secWait, int notificationId, String notificationText) {

		Activity context = UnityPlayer.currentActivity;
		if (sAlarmReceiver == null) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				sAlarmReceiver = Class.forName(ai.metaData.getString("com.jalnorix.tech.notifications.AlarmReceiver"));
			} catch (Exception e) {
				sAlarmReceiver = null;
			}
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent notificationIntent = new Intent(context, sAlarmReceiver);
		notificationIntent.addCategory("android.intent.category.DEFAULT");
		notificationIntent.putExtra("notification.text", notificationText);
		// The request code keeps alarms with different ids apart. With FLAG_UPDATE_CURRENT,
		// scheduling an id again reuses its PendingIntent and replaces the text extra.
		PendingIntent broadcast = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar cal = Calendar.getInstance();
		// The trigger time is wall-clock based, so secWait 60 fires one minute after now.
		// RTC_WAKEUP wakes the device.
		cal.add(Calendar.SECOND, secWait);
		// From KitKat, the system may defer alarms set with set(), so setExact is used to keep the
		// trigger time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			setExact(alarmManager, cal.getTimeInMillis(), broadcast);
		else
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setExact(AlarmManager alarmManager, long time, PendingIntent operation) {
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, operation);
	}

	public static void cancelLocalNotifications(int[] notificationIds) {

		Activity context = UnityPlayer.currentActivity;
		if (sAlarmReceiver == null) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				sAlarmReceiver = Class.forName(ai.metaData.getString("com.jalnorix.tech.notifications.AlarmReceiver"));
			} catch (Exception e) {
				sAlarmReceiver = null;
			}
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < notificationIds.length; ++i) {
			Intent notificationIntent = new Intent(context, sAlarmReceiver);
			notificationIntent.addCategory("android.intent.category.DEFAULT");
			// PendingIntent matching ignores extras, so this intent finds the scheduled alarm
			// without the text extra. Component, category and request code are enough.
			PendingIntent broadcast = PendingIntent.getBroadcast(context, notificationIds[i], notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(broadcast);
		}
	}
}
