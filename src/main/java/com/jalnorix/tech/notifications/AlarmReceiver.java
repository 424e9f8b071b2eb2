package com.jalnorix.tech.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Base for the receiver that turns a scheduled alarm into a notification. Subclasses name the
 * activity that a tap opens.
 */
public abstract class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// set some defaults
		Intent notificationIntent = new Intent(context, getTargetActivityClass());
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent for the tap action.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Notification
		@SuppressWarnings("deprecation")
		Notification.Builder builder = new Notification.Builder(context)
				.setContentText(intent.getStringExtra("notification.text"))
				.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		// allow subclasses to increase or decrease some behavior
		configureNotification(context, builder);
		// This is set after configureNotification, so a subclass cannot replace the tap target.
		builder.setContentIntent(contentIntent);
		// NOTE: Notification.Builder.build() exists only as of 4.1 so we use Notification.Builder.getNotification()
		// if targeting older API levels. Note that getNotification() is deprecated in 4.1.
		Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? buildNotification(builder) : builder.getNotification();
		// The notification is removed when the user taps it.
		notification.flags |=  Notification.FLAG_AUTO_CANCEL;
		android.app.NotificationManager notificationManager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notification is posted with id 0, so each one replaces the previous one, whatever
		// id it was scheduled under.
		notificationManager.notify(0, notification);
	}
	protected abstract Class getTargetActivityClass();

	/**
	 * Allow this class to be inherited from in order for this method to be
	 * overridden to set more values on the notification builder.
	 *
	 * @param builder the notification builder to customize as needed
	 */
	protected void configureNotification(Context context, Notification.Builder builder) {

	}

	/**
	 * Notification.Builder.build() exists only as of 4.1
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private Notification buildNotification(Notification.Builder builder) {
		return builder.build();
	}
}
