/*
 * Starts the game's activity with Robolectric as the Android host: the activity is built with a
 * VIEW intent whose data is the URL given as -Durl, and runs through create, start, resume and
 * pause. The engine stand-in prints each call that reaches it.
 */
package com.alrono.Ignition;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class IgnitionStart {

	@Test
	public void start() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("url", "ignition://start")));
		ActivityController<IgnitionNativeActivity> controller = Robolectric.buildActivity(IgnitionNativeActivity.class, intent);
		controller.create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause();
	}
}
