package com.alrono;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alrono.Ignition.IgnitionNativeActivity;
import com.alrono.bedrock.BedrockInterface;
import com.alrono.bedrock.utility.brAndroidResources;
import com.android.vending.iap.util.IabHelper;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the game's activity as the launcher does, with the Bedrock interface it creates, and reads
 * what reached the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class IgnitionTestCase {

	protected ActivityController<IgnitionNativeActivity> controller;
	protected IgnitionNativeActivity activity;
	protected BedrockInterface bedrock;

	@Before
	public void resetStandIns() {
		GooglePlayServicesUtil.servicesMissing = false;
		GoogleApiClient.deviceAccount = "player@example.com";
		Plus.PeopleApi.visiblePeople.clear();
		IabHelper.catalogue.clear();
		IabHelper.owned.clear();
		brAndroidResources.FakeMACString = "";
		EngineCalls.take();
	}

	/** Launches with the URL as the intent's data (none when null) and waits for the fake MAC. */
	protected void launch(String url) throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url));
		controller = Robolectric.buildActivity(IgnitionNativeActivity.class, intent).create().start().resume();
		activity = controller.get();
		bedrock = ReflectionHelpers.getField(activity, "_bedrockInterface");
		idle();
		for (int i = 0; i < 500 && (activity.getFakeMAC().isEmpty() || !brAndroidResources.FakeMACString.equals(activity.getFakeMAC())); i++) {
			Thread.sleep(10);
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine's calls since the last read, once the main looper is idle. */
	protected String engine() {
		idle();
		return EngineCalls.take();
	}

	/** The engine's calls once one of them is the expected one, which background work may delay. */
	protected String engineAwaiting(String expected) throws InterruptedException {
		StringBuilder calls = new StringBuilder();
		for (int i = 0; i < 500 && calls.indexOf(expected) < 0; i++) {
			calls.append(engine());
			Thread.sleep(10);
		}
		return calls.toString();
	}

	protected ShadowActivity.IntentForResult nextStartedForResult() {
		idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	protected void answer(ShadowActivity.IntentForResult started, int resultCode) {
		shadowOf(activity).receiveResult(started.intent, resultCode, null);
	}
}
