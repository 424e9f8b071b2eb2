/*
 * Overrides two hooks of a notification alarm receiver: one gives the activity class, looked up by
 * name, and one sets icons and a title on a notification builder.
 */
package com.zalrivik.avenuedelmar.resources;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;

public class AlarmReceiver extends com.jalnorix.tech.notifications.AlarmReceiver
{
	@Override
	protected Class getTargetActivityClass() {
		Class targetClass = null;
		// If the class cannot be loaded, the exception is dropped and null is returned.
		try {
			targetClass = Class.forName("com.zalrivik.avenuedelmar.UnityPlayerNativeActivity");
		} catch (ClassNotFoundException e) {
		}
		return targetClass;
	}

	@Override
	protected void configureNotification(Context context, Notification.Builder nb) {
		// The large icon needs a decoded bitmap, while the small icon takes the resource id
		// directly.
		nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large));
		nb.setSmallIcon(R.drawable.notification_small);
		nb.setContentTitle("Sunday Avenue");
	}
}
