/*
 * Opened by a local notification's tap: it starts the game's activity and finishes.
 */
package com.alrono.Ignition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IgnitionDownloaderActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startActivity(new Intent(this, IgnitionNativeActivity.class));
		finish();
	}
}
