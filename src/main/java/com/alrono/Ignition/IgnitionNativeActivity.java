/*
 * Bridges a native game library, loaded in the static block, to Android services: Google Play
 * Games sign-in and achievements, local notifications, device and package queries, a report dialog
 * and a Bedrock interface. The shared GoogleApiClient is created in onCreate or lazily in
 * googlePlayAuthenticate. Its connection outcome reaches the native side through onConnected,
 * onConnectionFailed and onActivityResult. Two flags steer sign-in: _explicitSignOut stops onStart
 * from reconnecting, and _inAutoSignInFlow stops failures from opening resolution screens. Bedrock
 * gets lifecycle calls, the back key, activity results and incoming URLs. On API 23 and later,
 * fakeMAC is filled in on a background thread.
 */
package com.alrono.Ignition;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.alrono.Alchemy.AlchemyNativeActivity;
import com.alrono.bedrock.BedrockActivityInterface;
import com.alrono.bedrock.BedrockInterface;
import com.alrono.bedrock.utility.brAndroidResources;

import java.io.IOException;
import java.util.Calendar;

/** Main activity class for Ignition that inherits from the Alchemy version. */
public class IgnitionNativeActivity extends AlchemyNativeActivity implements
			GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BedrockActivityInterface {
	
	/**
	 * Starts empty; onStart and onConnected test for empty to decide whether to run createFakeMAC,
	 * and getFakeMAC can return empty until that thread has stored its result.
	 */
	String fakeMAC ="";
	
	static {
		// The two libraries load in this order when the class is first loaded, before any of the
		// native methods declared below can be called.
		System.loadLibrary("bedrock");
		System.loadLibrary("LostIslands");
	}
	
	/**
	 * Scheduling, cancelling and the receiver all use this action, so the intents they build match
	 * and the receiver accepts them.
	 */
	private static final String kNotificationAction = "com.vvision.Ignition.LOCAL_NOTIFICATION";
	private static final String kNotificationTitleExtra = "notification_title";
	private static final String kNotificationBodyExtra = "notification_body";
	
	/**
	 * Stays null when Play Services is unavailable in onCreate; googlePlayAuthenticate builds it
	 * later if needed, so each use checks for null or goes through googlePlayIsAuthenticated.
	 */
	private GoogleApiClient _googleApiClient;
	private Dialog _webDialog;
	private AlertDialog _reportBoxDialog;
	private BedrockInterface _bedrockInterface = null;
	/**
	 * Set when the user signs out, through googlePlayLogout or the achievements screen; it blocks
	 * auto-connect in onStart until googlePlayAuthenticate clears it.
	 */
	private boolean _explicitSignOut = false;
	/**
	 * True while a connect started by onStart is in progress, so onConnectionFailed reports the
	 * failure instead of launching a resolution screen.
	 */
	private boolean _inAutoSignInFlow = false;
	private boolean _usingGooglePlayStore = true;
	private boolean _calledAuthNative = false;
	
	/**
	 * These request codes tell results apart in onActivityResult; 102 has no branch there, so that
	 * result goes to super unless Bedrock handles it.
	 */
	private static final int SHOW_GOOGLE_PLAY_ACHIEVEMENTS_REQUEST_CODE = 100;
	private static final int RESOLVE_GOOGLE_PLAY_CONNECTION_REQUEST_CODE = 101;
	private static final int RESOLVE_GOOGLE_PLAY_SERVICES_REQUEST_CODE = 102;
	
	/**
	 * Non-null only between showReportBox posting the runnable and the UI thread running it;
	 * showReportBox uses it to avoid posting a second dialog.
	 */
	private ShowReportBoxRunnable _showReportBox;
	
	/**
	 * Returns at once; the advertising ID is fetched on a new thread, because the Play Services
	 * call blocks and may not run on the main thread. The result is written to both fakeMAC and
	 * brAndroidResources.FakeMACString.
	 */
	public void createFakeMAC(){
		Log.d("NCT_MAC", "createFakeMAC enter");
		
		final IgnitionNativeActivity activity=this;
		Runnable runnable = new Runnable() {
			public void run() {
				Log.d("NCT_MAC", "running fakeMAC thread");
				AdvertisingIdClient.Info adInfo = null;
				try {
					// Any of the three caught exceptions leaves adInfo null, which leads to the
					// fixed fallback value below.
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
				}
				catch (IOException e) {
				}
				catch (com.google.android.gms.common.GooglePlayServicesRepairableException e){
				}
				catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e){
				}
				if (adInfo !=null){
					String advertisementID = adInfo.getId();
					Log.d("NCT_MAC", "advertisement ID raw : "+advertisementID);
					
					// The last twelve hex digits of the advertising ID form the fake MAC address
					char b1 = advertisementID.charAt(24);
					char b2 = advertisementID.charAt(25);
					char b3 = advertisementID.charAt(26);
					char b4 = advertisementID.charAt(27);
					char b5 = advertisementID.charAt(28);
					char b6 = advertisementID.charAt(29);
					char b7 = advertisementID.charAt(30);
					char b8 = advertisementID.charAt(31);
					char b9 = advertisementID.charAt(32);
					char b10 = advertisementID.charAt(33);
					char b11 = advertisementID.charAt(34);
					char b12 = advertisementID.charAt(35);


					// Reads characters 24 to 35, so the ID must be at least 36 characters long.
					// Capacity 17 is 12 characters plus 5 colons; an ID ending in "0123456789ab"
					// gives "01:23:45:67:89:ab".
					StringBuilder fixedLenthString = new StringBuilder(17);
					fixedLenthString.append(b1);
					fixedLenthString.append(b2);
					fixedLenthString.append(':');
					fixedLenthString.append(b3);
					fixedLenthString.append(b4);
					fixedLenthString.append(':');
					fixedLenthString.append(b5);
					fixedLenthString.append(b6);
					fixedLenthString.append(':');
					fixedLenthString.append(b7);
					fixedLenthString.append(b8);
					fixedLenthString.append(':');
					fixedLenthString.append(b9);
					fixedLenthString.append(b10);
					fixedLenthString.append(':');
					fixedLenthString.append(b11);
					fixedLenthString.append(b12);
					String fullHexString = fixedLenthString.toString();
					Log.d("NCT_MAC", "fake MAC : "+fullHexString);
					// Assigned from the background thread with no synchronization, so readers may
					// see the old empty value for a while.
					fakeMAC = fullHexString;
					brAndroidResources.FakeMACString= fakeMAC;
				}
				else {
					Log.d("NCT_MAC", "createFakeMAC null adInfo");
					// Used when the ID could not be read, the same value onCreate sets directly
					// below API 23.
					fakeMAC = "02:00:00:00:00:00";
					brAndroidResources.FakeMACString = fakeMAC;
				}
			}
		};
		new Thread(runnable).start();
	}
	
	
	@Override
	public void setBedrockInterface(BedrockInterface bedrockInterface) {
		Log.d("NCT_MARSH", "setBedrockInterface");
		_bedrockInterface = bedrockInterface;
		
		if( _bedrockInterface != null ){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				Log.d("NCT_MARSH", "Marsh setBedrockInterface auth");
			}
			
			_bedrockInterface.setCloseBrowserOnPause(false);
			_bedrockInterface.onStart();
		}
	}
	
	@Override
	public void onBrowserOpen(FrameLayout layout, FrameLayout.LayoutParams layoutParams){
		_webDialog = new Dialog(this);
		_webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_webDialog.setContentView(layout, layoutParams);
		_webDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		_webDialog.show();
	}
	
	@Override
	public void onBrowserClose(FrameLayout layout){
		_webDialog.dismiss();
		_webDialog=null;
	}
	
	@Override
	public void addViewToRootView(View view, ViewGroup.LayoutParams layoutParams){
		addContentView(view, layoutParams);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The manifest flag must be read first, because googlePlayIsAvailable returns false
		// whenever _usingGooglePlayStore is false. If the key is missing from the metadata,
		// getBoolean yields false.
		AndroidKeyboardInterface.setActivity(this);
		
		try{
			Context context = getApplicationContext();
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			_usingGooglePlayStore = appInfo.metaData.getBoolean("com.alrono.Ignition.UsingGooglePlayStore");
		}
		catch (PackageManager.NameNotFoundException e) {
			_usingGooglePlayStore = true;
			Log.w("ALCHEMY", e);
		}
		
		// Passing false means no error dialog appears during creation; the client is built before
		// super.onCreate runs.
		if (googlePlayIsAvailable(false)) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if(fakeMAC.isEmpty()) {
					Log.i("BedrockInterface", "cFM");
				}
			}
			else{
				// Below API 23 the fixed value is set here; on API 23 and later fakeMAC stays
				// empty so that onStart or onConnected create it.
				fakeMAC = "02:00:00:00:00:00";
			}
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
			builder.addApi(com.google.android.gms.games.Games.API).addApi(com.google.android.gms.plus.Plus.API).
				addScope(com.google.android.gms.games.Games.SCOPE_GAMES).addScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_LOGIN);
			builder.addConnectionCallbacks(this);
			builder.addOnConnectionFailedListener(this);
			builder.setViewForPopups(this.findViewById(android.R.id.content));
			_googleApiClient = builder.build();
		}
		
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		Uri uriData = intent.getData();
		
		// The launch URL reaches Bedrock only if setBedrockInterface has already run by this
		// point.
		if( uriData != null && _bedrockInterface != null){
			_bedrockInterface.getM_wrapper().HandleUrl(uriData.toString());
		}
	}
	
	/**
	 * Forwards URLs from intents delivered to an already running instance, in the same way
	 * onCreate does for the launch intent.
	 */
	protected void onNewIntent (Intent intent){
		super.onNewIntent(intent);
		
		Uri uriData = intent.getData();
		if( uriData != null && _bedrockInterface != null){
			_bedrockInterface.getM_wrapper().HandleUrl(uriData.toString());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Auto-connects only when the user has not signed out, is not connected and no connect is
		// pending; it marks the attempt as automatic so a failure shows no UI.
		if (_googleApiClient != null && (!_explicitSignOut && !googlePlayIsAuthenticated() && !_googleApiClient.isConnecting())) {
			_inAutoSignInFlow = true;
			_googleApiClient.connect();
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(fakeMAC.isEmpty()==true){
				createFakeMAC();
			}
		}
	}
	
	@Override
	public void onPause (){
		super.onPause();
		if( _bedrockInterface != null ){
			_bedrockInterface.onPause();
		}
	}

	@Override
	public void onResume (){
		super.onResume();
		if( _bedrockInterface != null ){
			_bedrockInterface.onResume();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( event.getAction() == KeyEvent.ACTION_DOWN ){
			switch( keyCode ){
				case KeyEvent.KEYCODE_BACK:
					if( _bedrockInterface != null && _bedrockInterface.onBackPressed()){
						return true;
					}
					break;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Give Bedrock the first chance to handle the result before passing up to super
		boolean handled = false;
		if( _bedrockInterface != null ){
			handled = _bedrockInterface.onActivityResult(this, requestCode, resultCode, data);
		}
		
		if( !handled ){
			if (requestCode == SHOW_GOOGLE_PLAY_ACHIEVEMENTS_REQUEST_CODE) {
				if( resultCode == GamesActivityResultCodes.RESULT_SIGN_OUT ){
					_explicitSignOut = true;
					_googleApiClient.disconnect();
				}
				handled = true;
				onShowAchievementsClosed();
			} else if (requestCode == RESOLVE_GOOGLE_PLAY_CONNECTION_REQUEST_CODE) {
                // Result of an attempt to resolve a connection error
				handled = true;
				if (resultCode == RESULT_OK && _googleApiClient != null && !_googleApiClient.isConnected()) {
					_googleApiClient.connect();
				} else {
					onAuthenticationFail(ConnectionResult.RESOLUTION_REQUIRED);
				}
			}
		}

		if( !handled ){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * Replaces two specific model codes with display names and returns every other Build.MODEL
	 * value unchanged.
	 */
	public String getDeviceName() {
		String model = Build.MODEL;
		
		if( model.equals("XT1060") ){
			model = "Moto X";
		}
		else if( model.equals("SGH-T889") ){
			model = "Note II";
		}
		
		return model;
	}
	
	public String getDeviceDevice() {
		return Build.DEVICE;
	}
	
	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public String getBundleId(){
		return this.getPackageName();
	}
	
	public String getPublicKey() {
		return AndroidDownloaderService.buildPublicKey(this);
	}
	
	/**
	 * Defaults to true when the package lookup fails or there is no metadata bundle, but returns
	 * false when the bundle exists without the key.
	 */
	public static boolean getBuiltObb(Context context){
		boolean builtOBB = true;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if( metaData != null ){
				builtOBB = metaData.getBoolean("com.alrono.Ignition.BuiltOBB");
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.w("ALCHEMY", e);
		}
		return builtOBB;
	}
	public boolean getBuiltObb(){
		return getBuiltObb(this);
	}
	
	/**
	 * Returns 0 if the package lookup fails.
	 */
	public int getVersion() {
		int versionCode = 0;
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.w("ALCHEMY", e);
		}
		return versionCode;
	}
	
	/**
	 * Returns "0" if the package lookup fails.
	 */
	public String getVersionString() {
		String versionName = "0";
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionName = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.w("ALCHEMY", e);
		}
		return versionName;
	}
	
	/**
	 * Gives the music stream volume as a fraction from 0 to 1; for example, level 7 of 15 gives
	 * about 0.467.
	 */
	public float getVolume() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = currentVolume / maxVolume;
        
        return volume;
	}
	
	/**
	 * Locale.toString gives forms like "en_US"; a locale with a country but no language gives
	 * "_US", which is returned as "".
	 */
	public String getLanguage() {
		String language = java.util.Locale.getDefault().toString();
		if( language.startsWith("_") ){
			language = "";
		}
		
		return language;
	}
	
	/**
	 * Converts seconds to milliseconds and formats in the default locale and time zone; 90 gives a
	 * Date 90000 ms after the epoch.
	 */
	public String getLocalizedTime(long utcSeconds) {
		return java.text.DateFormat.getTimeInstance().format(new java.util.Date(utcSeconds * 1000L));
	}

	public String getLocalizedDate(long utcSeconds) {
		return java.text.DateFormat.getDateInstance().format(new java.util.Date(utcSeconds * 1000L)); 
	}
	
	/**
	 * Uses the default display's reported width; the height method below works the same way.
	 */
	public int getScreenWidth() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}
	
	public int getScreenHeight() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}
	
	/**
	 * Returns "" when the lookup fails or there is no metadata, and null when the bundle exists
	 * but has no such key.
	 */
	public String getBundleString(String key) {
		String value = "";
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if( metaData != null ){
				value = metaData.getString(key);
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.w("ALCHEMY", e);
		}
		return value;
	}
	
	public String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().toString();
	}
	
	/**
	 * Reads lines such as "MemTotal: 2048000 kB", which split into three fields, and turns kB into
	 * bytes: 2048000 * 1024 = 2097152000. Returns 0 if no line matches or reading fails.
	 */
	public long getTotalMemory(){
		long totalMemory = 0; //Bytes
		String procmeminfofile = "/proc/meminfo";
		
		try {
			java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader(procmeminfofile));
			String curline = br.readLine();
			
			while( curline != null ){
				String[] fields = curline.split("\\s+");
				if( fields.length == 3 && fields[0].equalsIgnoreCase("MemTotal:") ){
					totalMemory = Long.parseLong(fields[1]) * 1024;
					break;
				}
				
				curline = br.readLine();
			}
			br.close();
		} catch (Exception e) {
            Log.w("ALCHEMY", e);
        }
		
		return totalMemory;
	}
	
	public int getAvailableProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}
	
	/**
	 * Any exception, such as no app being able to open the URL, is logged and ignored.
	 */
	public void openWebAddress(String url) {
		try {
			Intent viewWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(viewWebIntent);
		} catch (Exception e) {
			Log.w("ALCHEMY", e);
		}
	}
	/**
	 * Calendar.set takes a zero-based month and local time, and milliseconds keep their current
	 * value. alarmId becomes the PendingIntent request code, so scheduling the same id again
	 * replaces the extras and the earlier alarm.
	 */
	public void scheduleLocalNotification(int alarmId, int seconds, int minutes, int hour, int day, int month, int year, String notificationTitle, String notificationBody) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, hour, minutes, seconds);
		
		Intent intent = new Intent(this, LocalNotificationAlarmReceiver.class);
		intent.setAction(kNotificationAction);
		intent.putExtra(kNotificationTitleExtra, notificationTitle);
		intent.putExtra(kNotificationBodyExtra, notificationBody);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		
		// If calendar is earlier than the current time, alarm will trigger right away.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
	/**
	 * Extras are not part of PendingIntent matching, so this intent without title or body matches
	 * the one that was scheduled for the same alarmId.
	 */
	public void cancelNotification(int alarmId) {
		Intent intent = new Intent(this, LocalNotificationAlarmReceiver.class);
		intent.setAction(kNotificationAction);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmId, intent, 0);
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	/**
	 * Cancels alarms for each id from startId to endId inclusive, so 3 to 5 cancels 3, 4 and 5.
	 * Shown notifications are always cleared, even when startId is greater than endId.
	 */
	public void cancelAllNotifications(int startId, int endId) {
		if (startId <= endId) {
			Intent intent = new Intent(this, LocalNotificationAlarmReceiver.class);
			intent.setAction(kNotificationAction);
			AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
			for(int i= startId; i <= endId; i++) {
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, i, intent , 0);
				alarmManager.cancel(pendingIntent);
			}
		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
	}
	
	/**
	 * Runs on the UI thread to create and show the dialog, then clears _showReportBox so later
	 * calls track the dialog through _reportBoxDialog.
	 */
	private class ShowReportBoxRunnable implements Runnable  {
		
		private AlertDialog.Builder _builder;
		
		public ShowReportBoxRunnable(AlertDialog.Builder builder) {
			_builder = builder;
		}
		
		@Override
		public void run() {
			_reportBoxDialog = _builder.create();
			_reportBoxDialog.show();
			_showReportBox = null;
		}
	}
	
	/**
	 * Callers can poll this method; it returns 1 while a dialog is posted or showing. Once the
	 * dialog is dismissed, the next call clears it and returns 0, and the call after that can show
	 * a new one. The title and text passed while a dialog exists are ignored.
	 */
	public int showReportBox(String title, String message, String buttonText) {

		if( _reportBoxDialog == null && _showReportBox == null ){
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setNegativeButton(buttonText, null);
			
			_showReportBox = new ShowReportBoxRunnable(builder);
			runOnUiThread(_showReportBox);
		}
		else if( _showReportBox == null && _reportBoxDialog != null ){
			
			if( !_reportBoxDialog.isShowing() ){
				_reportBoxDialog = null;
			}
		}
		
		return _reportBoxDialog != null || _showReportBox != null ? 1 : 0;
	}
	
	public boolean usingGooglePlayStore() {
		return _usingGooglePlayStore;
	}
	
	/**
	 * Shows the Play Services resolution dialog on the UI thread; its result comes back with
	 * request code 102.
	 */
	private class ShowGooglePlayErrorDialog implements Runnable {
		
		int _result;
		
		public ShowGooglePlayErrorDialog(int result){
			_result = result;
		}
		
		@Override
		public void run() {
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(_result, IgnitionNativeActivity.this, RESOLVE_GOOGLE_PLAY_SERVICES_REQUEST_CODE);
			errorDialog.show();
		}
	}
	
	/**
	 * When the store flag is false, Play Services is never queried. A dialog is posted only when
	 * asked for and the error is user-recoverable, and the return value reflects the current
	 * status whether or not a dialog is shown.
	 */
	public boolean googlePlayIsAvailable(boolean showResolveScreen) {
		boolean googlePlayIsAvailable = false;
		
		if( _usingGooglePlayStore ){
			int googlePlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

			if( googlePlayServicesStatus != ConnectionResult.SUCCESS && showResolveScreen && GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesStatus)){
				runOnUiThread(new ShowGooglePlayErrorDialog(googlePlayServicesStatus));
			}
			
			googlePlayIsAvailable = googlePlayServicesStatus == ConnectionResult.SUCCESS;
		}
		
		return googlePlayIsAvailable;
	}
	
	public boolean googlePlayIsAuthenticated() {
		return _googleApiClient != null && _googleApiClient.isConnected();
	}
	
	/**
	 * Sign-in started by the user clears both flags, so a failure opens a resolution screen
	 * instead of failing quietly. The client is built here if onCreate skipped it, and connect is
	 * called only if the client is neither connected nor connecting.
	 */
	public void googlePlayAuthenticate() {
		if( googlePlayIsAvailable(true) ){
			_inAutoSignInFlow = false;
			_explicitSignOut = false;
			if( _googleApiClient == null ){
				GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
				builder.addApi(com.google.android.gms.games.Games.API).addApi(com.google.android.gms.plus.Plus.API).
					addScope(com.google.android.gms.games.Games.SCOPE_GAMES).addScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_LOGIN);
				builder.addConnectionCallbacks(this);
				builder.addOnConnectionFailedListener(this);
				builder.setViewForPopups(this.findViewById(android.R.id.content));
				_googleApiClient = builder.build();
			}
			
			if( _googleApiClient != null && !_googleApiClient.isConnected() && !_googleApiClient.isConnecting() ){
				_googleApiClient.connect();
			}
		}
	}
	
	/**
	 * Setting _explicitSignOut keeps onStart from reconnecting until googlePlayAuthenticate is
	 * called again.
	 */
	public void googlePlayLogout() {
		if( googlePlayIsAuthenticated() ){
			_explicitSignOut = true;
			_googleApiClient.disconnect();
		}
	}
	
	/**
	 * Returns the current player ID from the Games API, or null when not connected.
	 */
	public String googlePlayGetLocalPlayerAlias() {
		String playerAlias = null;
		
		if( googlePlayIsAuthenticated() ){
			playerAlias = com.google.android.gms.games.Games.Players.getCurrentPlayerId(_googleApiClient);
		}
		
		return playerAlias;
	}
	
	/**
	 * Looks up a string resource whose name equals the given alias; getIdentifier returns 0 when
	 * there is none, which gives null.
	 */
	public String googlePlayGetAchievementId(String achievementAlias) {
		String achievementId = null;
		
		int achievementIdResource = getResources().getIdentifier(achievementAlias, "string", getPackageName());
		if( achievementIdResource != 0 ){
			achievementId = getString(achievementIdResource);
		}
		
		return achievementId;
	}
	
	protected native void onLoadAchievementsFail(int responseCode);
	
	protected native void onLoadAchievementsSuccess(AchievementBuffer achievements, int achievementCount);
	
	/**
	 * Runs asynchronously: the callback passes the buffer and its count to the native side, or
	 * passes the status code on failure. When not authenticated, nothing is requested and no
	 * callback is made. Passing false lets cached data be used.
	 */
	public void googlePlayLoadAchievements() {
		if( googlePlayIsAuthenticated() ){
			PendingResult<Achievements.LoadAchievementsResult> requestResult = com.google.android.gms.games.Games.Achievements.load(_googleApiClient, false);
			ResultCallback<Achievements.LoadAchievementsResult> loadResultCallback = new ResultCallback<Achievements.LoadAchievementsResult>(){
	        
				@Override
				public void onResult(Achievements.LoadAchievementsResult result) {
					if( result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK ){
						AchievementBuffer achievements = result.getAchievements();
						onLoadAchievementsSuccess(achievements, achievements.getCount());
					}
					else{
						onLoadAchievementsFail(result.getStatus().getStatusCode());
					}
				}
			};
			requestResult.setResultCallback(loadResultCallback);
		}
	}
	
	/**
	 * A true result only means the request was sent while connected; its outcome is not checked.
	 * The same holds for unlock below.
	 */
	public boolean googlePlayIncrementAchievement(String achievementId,int incrementBy) {
		boolean result = false;
	
		if( googlePlayIsAuthenticated() ){
			com.google.android.gms.games.Games.Achievements.increment(_googleApiClient, achievementId, incrementBy);
			result = true;
		}
		
		return result;
	}
	
	public boolean googlePlayUnlockAchievement(String achievementId) {
		boolean result = false;
	
		if( googlePlayIsAuthenticated() ){
			com.google.android.gms.games.Games.Achievements.unlock(_googleApiClient, achievementId);
			result = true;
		}
		
		return result;
	}
	
	protected native void onShowAchievementsClosed();
	
	/**
	 * Closing the screen returns through onActivityResult with request code 100, which then calls
	 * onShowAchievementsClosed.
	 */
	public void googlePlayShowAchievements() {
		if( googlePlayIsAuthenticated() ){
			startActivityForResult(com.google.android.gms.games.Games.Achievements.getAchievementsIntent(_googleApiClient),SHOW_GOOGLE_PLAY_ACHIEVEMENTS_REQUEST_CODE);
		}
	}
	
	public String getFakeMAC(){
		return fakeMAC;
	}
	
	protected native void onAuthenticationSuccess();
	
	protected native void onAuthenticationFail(int responseCode);
	
	/**
	 * On API 23 and later, fakeMAC is created here if it is still empty, and then the native side
	 * is told sign-in succeeded.
	 */
	public void onConnected(Bundle connectionHint) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(fakeMAC.isEmpty()) {
				createFakeMAC();
				Log.i("BedrockInterface", "NCT_BEDROCK cFM");
			}
		}
		onAuthenticationSuccess();
	}
	
	public void onConnectionSuspended(int cause) {
		
	}
	
	/**
	 * An automatic sign-in fails quietly. A user-started one with a resolution opens the
	 * resolution screen, whose result returns through onActivityResult with code 101; if launching
	 * it throws, the failure is reported at once.
	 */
	public void onConnectionFailed(ConnectionResult result) {
    	int responseCode = result.getErrorCode();

    	
    	if( !_inAutoSignInFlow && result.hasResolution() ){
	    	
	        try {
	            result.startResolutionForResult(this, RESOLVE_GOOGLE_PLAY_CONNECTION_REQUEST_CODE);
	        } catch (Exception e) {
	            Log.w("ALCHEMY", e);
	            onAuthenticationFail(responseCode);
	        }
	    }
    	else{
    		onAuthenticationFail(responseCode);
    	}
	}
	
	/**
	 * Builds a notification from the alarm extras with a custom layout that also shows the current
	 * time; tapping it opens IgnitionDownloaderActivity.
	 */
	public static class LocalNotificationAlarmReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts with the action set by scheduleLocalNotification are handled; any
			// other action is ignored.
			if (intent.getAction().equals(kNotificationAction)) { 
			
		    	Bundle extras = intent.getExtras();
		    	String notificationTitle = extras.getString(kNotificationTitleExtra);
		    	String notificationBody = extras.getString(kNotificationBodyExtra);
		    	
		    	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.ignition_local_notification);
		    	remoteViews.setTextViewText(R.id.localNotificationTitle, notificationTitle);
		    	remoteViews.setTextViewText(R.id.localNotificationBody, notificationBody);
		    	remoteViews.setTextViewText(R.id.localNotificationTime, Calendar.getInstance().getTime().toLocaleString());
		    	
	    		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	    		builder.setContent(remoteViews);
	    		builder.setSmallIcon(R.drawable.icon);
	    		Intent notificationIntent = new Intent(context, IgnitionDownloaderActivity.class);
	    		
	
	    		// Request code 0 and flags 0 mean every notification shares a single PendingIntent
	    		// to the same activity.
	    		PendingIntent pending = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	    		builder.setContentIntent(pending);
	    		
	    		Notification notification = builder.build();
	    		// Assigning the flags replaces any flags the builder set, leaving only
	    		// auto-cancel, so a tap clears the notification.
	    		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		    	// send the notification
		    	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    	// Current milliseconds cast to int keep the low 32 bits, so notifications posted
		    	// at different moments get different IDs and do not replace one another.
		    	int uniqueIdForThisNotification = (int) Calendar.getInstance().getTimeInMillis();
		    	nm.notify(uniqueIdForThisNotification, notification);
			}
	    }
	}
	
}
