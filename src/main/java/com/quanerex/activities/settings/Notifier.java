package com.quanerex.activities.settings;

import android.app.Notification;
import android.content.Context;

/**
 * Defer notify() method from notification manager.
 * 
 */
public interface Notifier {
	/**
	 * Wraps the notify call so callers can pass another way of posting notifications.
	 */
	public void notify(Context context, int id, Notification notification);
}
