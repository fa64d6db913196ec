/*
 * Keeps the activity that the on-screen keyboard belongs to.
 */
package com.alrono.Ignition;

import android.app.Activity;

public class AndroidKeyboardInterface {
	
	private static Activity _activity = null;
	
	public static void setActivity(Activity activity) {
		_activity = activity;
	}
}
