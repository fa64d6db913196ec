/*
 * Checks the device queries of the Bedrock resource manager created at launch against values set
 * through Robolectric shadows: storage folders, free space, Wi-Fi addresses, device strings,
 * hardware level by SDK level and network status. Tests that change Build.VERSION.SDK_INT set it
 * back in a finally block because the field is static and would otherwise change later tests.
 */
package com.alrono.bedrock.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alrono.IgnitionTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.util.Locale;

public class brAndroidResourcesTest extends IgnitionTestCase {

	private brAndroidResources resources() throws Exception {
		launch(null);
		engine();
		return bedrock.getM_androidResources();
	}

	/**
	 * SDK_INT is a final field, so it is set by reflection.
	 */
	private void sdk(int level) {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
	}

	@Test
	public void storageFoldersAndFreeSpace() throws Exception {
		brAndroidResources resources = resources();
		// Without the marker file the external files folder is used; once DeviceFileCache/amp.bin
		// exists under the internal files folder, that folder is returned instead.
		assertEquals(activity.getExternalFilesDir(null).getPath(), resources.getExternalAppStorageDirectory());
		File marker = new File(activity.getFilesDir(), "DeviceFileCache/amp.bin");
		marker.getParentFile().mkdirs();
		marker.createNewFile();
		assertEquals(activity.getFilesDir().getPath(), resources.getExternalAppStorageDirectory());
		// Cache and temporary storage both resolve to the external cache folder.
		assertEquals(activity.getExternalCacheDir().getPath(), resources.getAppCacheDirectory());
		assertEquals(activity.getExternalCacheDir().getPath(), resources.getAppTempStorageDirectory());

		// registerStats takes the block count, free blocks and available blocks. The expected
		// space is the 1000000 available blocks, not the 1500000 free ones, times the shadow's
		// block size.
		ShadowStatFs.registerStats("/data", 2000000, 1500000, 1000000);
		assertEquals(1000000L * ShadowStatFs.BLOCK_SIZE, resources.getDeviceFreeSpace("/data"));
	}

	@Test
	public void wifiAddressesComeFromTheFakeMacOrTheConnection() throws Exception {
		brAndroidResources resources = resources();
		// With no connection info set, the MAC is the fake MAC that the launch waited for.
		assertEquals(activity.getFakeMAC(), resources.getWifiMacAddress());

		WifiInfo connection = ShadowWifiInfo.newInstance();
		shadowOf(connection).setMacAddress("a4:5e:60:11:22:33");
		shadowOf(connection).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
		// The connection's address comes back in dotted form.
		assertEquals("192.168.1.20", resources.getWifiIPAddress());
		int level = Build.VERSION.SDK_INT;
		try {
			// At SDK level 22 the MAC is read from the connection.
			sdk(22);
			assertEquals("a4:5e:60:11:22:33", resources.getWifiMacAddress());
		} finally {
			sdk(level);
		}
	}

	@Test
	public void deviceStrings() throws Exception {
		brAndroidResources resources = resources();
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Rocket 2");
		// The device name joins the manufacturer and the model with a space.
		assertEquals("Acme Rocket 2", resources.getDeviceName());
		shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(1080);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(1920);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setDensityDpi(480);
		assertEquals("width : 1080 px, height : 1920 px, density : 480 dpi", resources.getDisplayMetricsString());

		Locale.setDefault(Locale.US);
		// The language setting joins language and country with a hyphen; with no country the
		// variant takes its place, as in ca-VALENCIA.
		assertEquals("en-US", resources.getLanguageSetting());
		Locale.setDefault(new Locale("ca", "", "VALENCIA"));
		assertEquals("ca-VALENCIA", resources.getLanguageSetting());
		Locale.setDefault(Locale.US);

		// Returns 1 for an installed package, here the app itself, and 0 for one that is not
		// installed.
		assertEquals(1, resources.getApplicationInstalled(activity.getPackageName()));
		assertEquals(0, resources.getApplicationInstalled("com.example.missing"));
	}

	@Test
	public void hardwareLevelFollowsTheSdk() throws Exception {
		brAndroidResources resources = resources();
		int level = Build.VERSION.SDK_INT;
		try {
			// Robolectric's default SDK gives level 3, SDK 12 gives 2 and SDK 10 gives 1.
			assertEquals(3, resources.getHardwareDeviceLevel());
			sdk(12);
			assertEquals(2, resources.getHardwareDeviceLevel());
			sdk(10);
			assertEquals(1, resources.getHardwareDeviceLevel());
		} finally {
			sdk(level);
		}
	}

	/**
	 * Builds a NetworkInfo of the given type and state; the type name is set by reflection because
	 * newInstance takes none.
	 */
	private NetworkInfo network(int type, String typeName, NetworkInfo.State state) {
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, state);
		ReflectionHelpers.setField(network, "mTypeName", typeName);
		return network;
	}

	@Test
	public void networkChangesReachTheEngineOnlyWhenTheyChange() throws Exception {
		brAndroidResources resources = resources();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "mobile", NetworkInfo.State.DISCONNECTED));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED));
		// With only Wi-Fi connected the status is 1. Asking again returns 1, but the engine is
		// told only once because only a change is reported.
		assertEquals(1, resources.updateNetworkConnectivityStatus());
		assertEquals(1, resources.updateNetworkConnectivityStatus());
		assertEquals("delegateNetworkConnectionStatusChanged(1)\n", engine());

		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "mobile", NetworkInfo.State.CONNECTED));
		// With both networks connected the status is 3, and that change is reported.
		assertEquals(3, resources.updateNetworkConnectivityStatus());
		assertEquals("delegateNetworkConnectionStatusChanged(3)\n", engine());

		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.DISCONNECTED));
		// With only the mobile network connected the status is 2.
		assertEquals(2, resources.updateNetworkConnectivityStatus());
	}
}
