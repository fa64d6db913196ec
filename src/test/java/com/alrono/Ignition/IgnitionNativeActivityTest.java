package com.alrono.Ignition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrono.IgnitionTestCase;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class IgnitionNativeActivityTest extends IgnitionTestCase {

	@Test
	public void urlsOfTheLaunchAndOfNewIntentsReachTheEngine() throws Exception {
		// The launch intent's URL reaches the engine before the automatic sign-in reports success,
		// so both lines arrive in that order.
		launch("ignition://open?level=3");
		assertEquals("HandleUrl(ignition://open?level=3)\nonAuthenticationSuccess()\n", engine());

		// Only an intent that carries a URL reaches HandleUrl; the MAIN intent with no data adds
		// nothing, so the log holds a single line.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ignition://reward/5")));
		controller.newIntent(new Intent(Intent.ACTION_MAIN));
		assertEquals("HandleUrl(ignition://reward/5)\n", engine());
	}

	@Test
	public void signOutStopsTheAutoSignInUntilTheUserSignsInAgain() throws Exception {
		launch(null);
		assertEquals("onAuthenticationSuccess()\n", engine());

		// After an explicit sign-out, a full pause, stop, restart and resume cycle must not sign
		// in again, so the log stays empty.
		activity.googlePlayLogout();
		controller.pause().stop().restart().resume();
		assertFalse(activity.googlePlayIsAuthenticated());
		assertEquals("", engine());

		activity.googlePlayAuthenticate();
		assertEquals("onAuthenticationSuccess()\n", engine());

		activity.googlePlayShowAchievements();
		// Achievements open for a result with request code 100; answering RESULT_SIGN_OUT closes
		// them and also signs the player out, so the next resume stays quiet again.
		ShadowActivity.IntentForResult achievements = nextStartedForResult();
		assertEquals(100, achievements.requestCode);
		answer(achievements, GamesActivityResultCodes.RESULT_SIGN_OUT);
		assertEquals("onShowAchievementsClosed()\n", engine());
		assertFalse(activity.googlePlayIsAuthenticated());
		controller.pause().stop().restart().resume();
		assertEquals("", engine());
	}

	@Test
	public void failedSignInIsQuietWhenAutomaticAndResolvedWhenAsked() throws Exception {
		GoogleApiClient.deviceAccount = null;
		launch(null);
		assertEquals("onAuthenticationFail(4)\n", engine());
		assertNull(nextStartedForResult());

		// Only a sign-in that is asked for starts the resolution, with request code 101;
		// cancelling it reports failure 6.
		activity.googlePlayAuthenticate();
		ShadowActivity.IntentForResult resolution = nextStartedForResult();
		assertEquals(101, resolution.requestCode);
		answer(resolution, Activity.RESULT_CANCELED);
		assertEquals("onAuthenticationFail(6)\n", engine());

		activity.googlePlayAuthenticate();
		resolution = nextStartedForResult();
		// The account is restored before answering because the RESULT_OK answer makes the manager
		// connect again, and that connection needs an account to succeed.
		GoogleApiClient.deviceAccount = "player@example.com";
		answer(resolution, Activity.RESULT_OK);
		assertEquals("onAuthenticationSuccess()\n", engine());
	}

	@Test
	public void missingServicesShowTheResolveScreenOnlyWhenAsked() throws Exception {
		launch(null);
		// Set after launch so the launch itself still sees the services.
		GooglePlayServicesUtil.servicesMissing = true;

		// idle runs anything the call posted to the main looper, so a missing dialog here does not
		// just mean a dialog still waiting in the queue.
		assertFalse(activity.googlePlayIsAvailable(false));
		idle();
		assertNull(ShadowDialog.getLatestDialog());

		// With true, the same missing services also put up the resolve dialog.
		assertFalse(activity.googlePlayIsAvailable(true));
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void achievementsReachTheSignedInPlayer() throws Exception {
		launch(null);
		// Drains the launch's calls so the later assert sees only the load's report.
		engine();
		// Achievement ids are looked up by name among the app's string resources, so app_name
		// yields its own text and an unknown name yields null.
		assertEquals(activity.getString(R.string.app_name), activity.googlePlayGetAchievementId("app_name"));
		assertNull(activity.googlePlayGetAchievementId("no_such_achievement"));
		assertNotNull(activity.googlePlayGetLocalPlayerAlias());

		assertTrue(activity.googlePlayUnlockAchievement("first_flight"));
		// Two achievements are touched, first_flight once and hundred_islands twice, and the load
		// reports 2.
		assertTrue(activity.googlePlayIncrementAchievement("hundred_islands", 3));
		assertTrue(activity.googlePlayIncrementAchievement("hundred_islands", 4));
		activity.googlePlayLoadAchievements();
		assertEquals("onLoadAchievementsSuccess(2)\n", engine());

		// Once signed out, the alias is null, unlocking returns false and loading sends nothing to
		// the engine.
		activity.googlePlayLogout();
		assertNull(activity.googlePlayGetLocalPlayerAlias());
		assertFalse(activity.googlePlayUnlockAchievement("second_flight"));
		activity.googlePlayLoadAchievements();
		assertEquals("", engine());
	}

	@Test
	public void deviceQueriesAnswerFromTheDeviceAndTheManifest() throws Exception {
		launch(null);
		// Model codes the activity knows map to a display name, and an unknown model comes back
		// unchanged.
		ShadowBuild.setModel("XT1060");
		assertEquals("Moto X", activity.getDeviceName());
		ShadowBuild.setModel("SGH-T889");
		assertEquals("Note II", activity.getDeviceName());
		ShadowBuild.setModel("Pixel 9");
		assertEquals("Pixel 9", activity.getDeviceName());

		// Writes a value into the manifest meta-data that Robolectric keeps for the package, so
		// getBundleString can read it back; an absent key gives null.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putString("com.alrono.Ignition.Store", "play");
		assertEquals("play", activity.getBundleString("com.alrono.Ignition.Store"));
		assertNull(activity.getBundleString("com.alrono.Ignition.Missing"));
		assertFalse(activity.getBuiltObb());
		assertEquals("", activity.getPublicKey());
		assertEquals(1, activity.getVersion());
		assertEquals("1.0", activity.getVersionString());
		assertTrue(activity.getTotalMemory() > 0);

		// The width and height set on the default display are what the activity's screen size
		// reads back.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(800);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(480);
		assertEquals(800, activity.getScreenWidth());
		assertEquals(480, activity.getScreenHeight());
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The music stream is set to half its maximum using integer division. If the maximum is
		// odd, say 15, the level is 7 and the volume about 0.47, which the 0.05 tolerance still
		// accepts.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
		assertEquals(0.5f, activity.getVolume(), 0.05f);

		// The default locale and time zone are fixed so the formatted strings are predictable. The
		// time and date take seconds since the epoch: 90 is one minute thirty past midnight, and
		// 86400 is one day later.
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals("en_US", activity.getLanguage());
		assertEquals("12:01:30 AM", activity.getLocalizedTime(90));
		assertEquals("Jan 2, 1970", activity.getLocalizedDate(86400));
		// A locale with a country but no language gives an empty language string. The default is
		// then set back to US because Locale's default is shared by the whole JVM.
		Locale.setDefault(new Locale("", "US"));
		assertEquals("", activity.getLanguage());
		Locale.setDefault(Locale.US);

		// The fake MAC is expected to be the advertising id's characters 24 to 35, taken two at a
		// time and joined with colons into six pairs.
		String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		assertEquals(id.substring(24, 26) + ":" + id.substring(26, 28) + ":" + id.substring(28, 30) + ":"
			+ id.substring(30, 32) + ":" + id.substring(32, 34) + ":" + id.substring(34, 36), activity.getFakeMAC());
	}

	@Test
	public void localNotificationsAreScheduledPostedOpenedAndCancelled() throws Exception {
		launch(null);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// After the id, the arguments run second, minute, hour, day, month and year, with the
		// month zero-based as in Calendar, so the expected time is set from the same numbers in
		// reverse order.
		activity.scheduleLocalNotification(7, 30, 15, 10, 2, 0, 2030, "Harbour", "Your ship is back");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar when = Calendar.getInstance();
		when.set(2030, 0, 2, 10, 15, 30);
		// Compared in whole seconds because Calendar.getInstance keeps the current milliseconds,
		// which set leaves in place.
		assertEquals(when.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);

		// Firing the alarm's PendingIntent and idling posts the notification. Its custom view is
		// then inflated to read back the title, the body and a non-empty time.
		alarm.operation.send();
		idle();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		View content = notification.contentView.apply(activity, null);
		assertEquals("Harbour", ((TextView) content.findViewById(R.id.localNotificationTitle)).getText().toString());
		assertEquals("Your ship is back", ((TextView) content.findViewById(R.id.localNotificationBody)).getText().toString());
		assertFalse(((TextView) content.findViewById(R.id.localNotificationTime)).getText().toString().isEmpty());

		// The notification's tap intent opens IgnitionDownloaderActivity, which must start the
		// game's activity and finish at once.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		IgnitionDownloaderActivity downloader = Robolectric.buildActivity(IgnitionDownloaderActivity.class, tap).create().get();
		assertEquals(IgnitionNativeActivity.class.getName(), shadowOf(downloader).getNextStartedActivity().getComponent().getClassName());
		assertTrue(downloader.isFinishing());

		activity.cancelNotification(7);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// After ids 3 to 6 are scheduled, cancelAllNotifications(3, 5) leaves one alarm, so both
		// bounds are included and id 6 stays scheduled; by then no posted notification remains
		// either.
		for (int id = 3; id <= 6; id++) {
			activity.scheduleLocalNotification(id, 0, 0, 9, 1, 5, 2030, "Title", "Body");
		}
		activity.cancelAllNotifications(3, 5);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void dialogsViewsAndTheBackKeyWorkOnTheActivity() throws Exception {
		launch(null);
		assertEquals(1, activity.showReportBox("Report", "Thanks", "OK"));
		idle();
		Dialog report = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(report.isShowing());
		assertEquals(1, activity.showReportBox("Other", "Ignored", "OK"));
		report.dismiss();
		assertEquals(0, activity.showReportBox("Other", "Ignored", "OK"));
		assertEquals(1, activity.showReportBox("Second", "Report", "OK"));

		// openWebAddress starts a VIEW intent whose data is exactly the address given.
		activity.openWebAddress("https://example.com/news");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://example.com/news", web.getDataString());

		FrameLayout browser = new FrameLayout(activity);
		// onBrowserOpen shows the layout in a dialog, and onBrowserClose with the same layout
		// dismisses that dialog.
		activity.onBrowserOpen(browser, new FrameLayout.LayoutParams(100, 100));
		Dialog browserDialog = ShadowDialog.getLatestDialog();
		assertTrue(browserDialog.isShowing());
		activity.onBrowserClose(browser);
		assertFalse(browserDialog.isShowing());

		View overlay = new View(activity);
		// The view is added to the activity's content view, where it is found as the first child.
		activity.addViewToRootView(overlay, new ViewGroup.LayoutParams(10, 10));
		assertEquals(overlay, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

		// The key down is consumed. The key up carries FLAG_TRACKING because Activity treats a
		// back key up as a back press only when it is tracked and not cancelled, and that press
		// finishes the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
		assertTrue(activity.isFinishing());
	}
}
