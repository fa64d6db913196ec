/*
 * Bedrock's side of the activity: it holds the activity and its application context for the
 * managers, creates and owns the Google Play, in-app purchase and device resource managers that
 * the engine calls, and takes the activity's lifecycle calls, back key and activity results.
 */
package com.alrono.bedrock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alrono.bedrock.googleplay.brGooglePlayManager;
import com.alrono.bedrock.iap.brGooglePlayIAPManager;
import com.alrono.bedrock.iap.brIAPManager;
import com.alrono.bedrock.utility.brAndroidResources;

public class BedrockInterface {
	
	private Activity m_applicationActivity;
	private Context m_applicationContext;
	private BedrockWrapper m_wrapper;
	private brGooglePlayManager m_googlePlayManager;
	private brIAPManager m_iapManager;
	private brAndroidResources m_androidResources;
	/**
	 * Whether the browser closes when the activity pauses; Bedrock here holds no browser, so the
	 * flag is only kept.
	 */
	private boolean m_closeBrowserOnPause = true;
	
	/**
	 * The activity's window must exist, because the Google Play manager hosts its pop-ups there.
	 */
	public BedrockInterface(Activity activity) {
		m_applicationActivity = activity;
		m_applicationContext = activity.getApplicationContext();
		m_wrapper = new BedrockWrapper();
		m_googlePlayManager = new brGooglePlayManager(this);
		m_iapManager = new brGooglePlayIAPManager(this);
		m_androidResources = new brAndroidResources(this);
	}
	
	public Activity getM_applicationActivity() {
		return m_applicationActivity;
	}
	
	public Context getM_applicationContext() {
		return m_applicationContext;
	}
	
	public BedrockWrapper getM_wrapper() {
		return m_wrapper;
	}
	
	public brGooglePlayManager getM_googlePlayManager() {
		return m_googlePlayManager;
	}
	
	public brIAPManager getM_iapManager() {
		return m_iapManager;
	}
	
	public brAndroidResources getM_androidResources() {
		return m_androidResources;
	}
	
	public void setCloseBrowserOnPause(boolean closeBrowserOnPause) {
		m_closeBrowserOnPause = closeBrowserOnPause;
	}
	
	public void onStart() {
		m_iapManager.onStart();
	}
	
	public void onPause() {
		m_iapManager.onPause();
	}
	
	public void onResume() {
		m_iapManager.onResume();
	}
	
	/**
	 * Nothing in Bedrock here takes the back key, so the activity's own handling runs.
	 */
	public boolean onBackPressed() {
		return false;
	}
	
	/**
	 * The purchase flow's result goes to the IAP manager first; whatever it leaves goes to the
	 * Google Play manager. Returns whether either handled it.
	 */
	public boolean onActivityResult(Activity sourceActivity, int requestCode, int resultCode, Intent data) {
		return m_iapManager.onActivityResult(sourceActivity, requestCode, resultCode, data)
			|| m_googlePlayManager.onActivityResult(sourceActivity, requestCode, resultCode, data);
	}
}
