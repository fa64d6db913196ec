/*
 * Wraps Android platform queries (storage directories, device and build identity, Wi-Fi, carrier,
 * display, locale, installed packages and connectivity) behind plain string and int getters. Every
 * context-based lookup goes through the parent's application context, and the display lookup also
 * needs the parent's activity. The only state held between calls is the last-seen Wi-Fi and
 * cellular connection pair, which lets the connectivity poll call the native delegate only when
 * that pair changes.
 */
package com.alrono.bedrock.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.alrono.bedrock.BedrockInterface;

import java.io.File;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class brAndroidResources {

	private final static String kInternalFilePresentCheckFilepath = "/DeviceFileCache/amp.bin";
	
	/**
	 * Returned as the Wi-Fi MAC on API 23 and later instead of reading the hardware; empty until
	 * something assigns it.
	 */
	public static String FakeMACString = "";
	
	BedrockInterface m_parent;
	
	public brAndroidResources(BedrockInterface parent)
	{
		m_parent = parent;
	}
	
	/**
	 * Picks internal storage when the marker file already exists there, so data that was stored
	 * internally keeps being found. Otherwise it picks the external files directory, or falls back
	 * to internal when no external volume is available.
	 */
	public String getExternalAppStorageDirectory()
	{
        File retPath = m_parent.getM_applicationContext().getFilesDir();
        String testPath = retPath.getPath() + kInternalFilePresentCheckFilepath;
        File testFile = new File(testPath);
        
        String returnString;
                
        if (testFile.exists())
        {
        	returnString = retPath.getPath();	
        }
        else
        {        	
            File externalPath = m_parent.getM_applicationContext().getExternalFilesDir(null);
            
            if (externalPath != null)
            {
            	returnString = externalPath.getPath();
            }
            else
            {
            	returnString = retPath.getPath();
            }
        }
        
        Log.i("BedrockInterface", "getExternalAppStorageDirectory called, returning: " + returnString);
        return returnString;
	}
	
	/**
	 * Prefers the external cache directory and falls back to the internal cache when external
	 * storage is missing or unmounted.
	 */
	public String getAppCacheDirectory()
	{
            File retPath = m_parent.getM_applicationContext().getExternalCacheDir();
            
            if (retPath == null)
                retPath = m_parent.getM_applicationContext().getCacheDir();

            String returnString = retPath.getPath();
            Log.i("BedrockInterface", "getAppCacheDirectory called, returning: " + returnString);
            return returnString;
	}

	public String getAppTempStorageDirectory()
	{
            File retPath = m_parent.getM_applicationContext().getExternalCacheDir();
            
            if (retPath == null)
            	retPath = m_parent.getM_applicationContext().getCacheDir();

            String returnString = retPath.getPath();
            Log.i("BedrockInterface", "getAppTempStorageDirectory called, returning: " + returnString);
            return returnString;		
	}
	
	// Free space, in bytes, on the volume containing the given path
	public long getDeviceFreeSpace(String path)
	{
		StatFs stat = new StatFs(path);
		// Casting before multiplying keeps the product in 64 bits: 1,000,000 blocks of 4096 bytes
		// is 4,096,000,000, which would overflow an int.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}		
	
	public String getWifiMacAddress()	
	{	
		Log.i("BedrockInterface", "getWifiMacAddress enter");
			
	    String macAddr = null;	    
	    
	    // From API 23 the hardware MAC is not read; the value comes from FakeMACString instead, so
	    // it may be empty.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	    {
	    	Log.i("BedrockInterface", "FM : " + FakeMACString);
	    	macAddr = FakeMACString;
	    }
	    else
	    {	    
		    WifiManager wifiMan = (WifiManager) m_parent.getM_applicationContext().getSystemService(Context.WIFI_SERVICE);		    
		    
		    if (wifiMan != null)
		    {		    
			    WifiInfo wifiInf = wifiMan.getConnectionInfo();
			    
			    if (wifiInf != null)
			    {		    
				    macAddr = wifiInf.getMacAddress();
				    Log.i("BedrockInterface", "RM : " + macAddr);		    
			    }
			    else
			    {
			    	Log.i("BedrockInterface", "null wifi connection info");
			    }
		    }
		    else
		    {
		    	Log.i("BedrockInterface", "null wifi manager");
		    }
		    
		    // A null from a missing manager or connection info is replaced with a fixed address
		    // string, so callers below API 23 never receive null.
		    if (macAddr == null)
		    {
		    	macAddr = "02:00:00:00:00:00";
		    	Log.i("BedrockInterface", "Wifi Mac address is null: forcing to " + macAddr);
		    }
		    else
		    {
		    	Log.i("BedrockInterface", "Wifi Mac address is: " + macAddr);		    	
		    }
	    }	    
	    
	    return macAddr;		
	}
	
	public String getWifiIPAddress()
	{
		WifiManager wifiMan = (WifiManager) m_parent.getM_applicationContext().getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		
		int ipAddress = wifiInf.getIpAddress();

		String ipstring = String.format("%d.%d.%d.%d",
										(ipAddress & 0xff),
										(ipAddress >> 8 & 0xff),
										(ipAddress >> 16 & 0xff),
										(ipAddress >> 24 & 0xff));
		
		return ipstring;
	}
	
	public String getAndroidVersion()
	{
		String androidVersion = Build.VERSION.RELEASE;
		return androidVersion;
	}
	
	public String getDeviceCellularCarrierName()
	{
		// Stays empty when no telephony service is available.
		String carrier = "";
		TelephonyManager manager =
		           (TelephonyManager) m_parent.getM_applicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null)
			carrier = manager.getNetworkOperatorName();
		return carrier;
	}
	
	public String getDeviceBoardName()
	{
		String boardName = Build.BOARD;
		return boardName;
	}
	
	public String getBuildId()
	{
		String displayId = Build.DISPLAY;
		return displayId;
	}

	public String getBrandName()
	{
		String brandName = Build.BRAND;
		return brandName;
	}
	
	private static final String kAmazonStorePackageIdentifierDefault = "com.amazon.venezia";
	private static final String kAmazonStorePackageIdentifierKey = "AmazonInstallerName";
	private static final boolean m_forceAmazonStoreIdentity = false;
	
	/**
	 * Names the package that installed this app; the platform returns null when the installer is
	 * not known.
	 */
	public String getInstallerPackageName()
	{
		PackageManager pm = m_parent.getM_applicationContext().getPackageManager();
	
		String myPackageName = m_parent.getM_applicationContext().getPackageName();
		
		return pm.getInstallerPackageName(myPackageName);
	}
		
	/**
	 * Returns an empty string when no default display is found; otherwise it returns, for example,
	 * "width : 1080 px, height : 1920 px, density : 480 dpi".
	 */
	public String getDisplayMetricsString()
	{		
		String displayInfo = "";
		DisplayMetrics dm = new DisplayMetrics();
		
		Display display = m_parent.getM_applicationActivity().getWindowManager().getDefaultDisplay();
		
		if (display != null)
		{
			display.getMetrics(dm);						
			
			if (dm != null)
			{
				int widthPixels = dm.widthPixels;
				int heightPixels = dm.heightPixels;
				
				int densityDpi = dm.densityDpi;
				
				displayInfo = "width : " + Integer.toString(widthPixels) + " px, " +
							  "height : " + Integer.toString(heightPixels) + " px, " +
							  "density : " + Integer.toString(densityDpi) + " dpi";
			}
		}
		
		return displayInfo;
	}
	
	public String getDeviceName()
	{	// manufacturer followed by the end-user-visible model name
			String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
			return deviceName;
	}
	
	public String getRawDeviceString()
	{	// internal name of the industrial design
			String deviceString = Build.DEVICE;
			return deviceString;
	}
	
	/**
	 * Maps the SDK level to a tier: 14 or higher gives 3, 11 to 13 gives 2, and anything lower
	 * keeps 1. For example, SDK 12 matches only the second test and gives 2.
	 */
	public int getHardwareDeviceLevel()
	{
		// Estimate a power level for the device based on the OS version
		int bedrockPowerLevel = 1;
		
		int androidVersion = android.os.Build.VERSION.SDK_INT;
		
		if (androidVersion >= 14)
			bedrockPowerLevel = 3;

		if (androidVersion >= 11 && androidVersion <=13)
			bedrockPowerLevel = 2;

		return bedrockPowerLevel;
	}
	
	public int getAndroidSDKVersion()
	{
		int androidSdkVersion = android.os.Build.VERSION.SDK_INT;
		return androidSdkVersion;
	}
	
	/**
	 * Builds a tag of the language plus "-country", using "-variant" only when the country is
	 * empty: en_US gives "en-US", and a bare "fr" stays "fr".
	 */
	public String getLanguageSetting()
	{
		Locale locale = Locale.getDefault();
		String state = "";
		
		String language = locale.getLanguage();
		state += language;
			
		String country = locale.getCountry();		
		String variant = locale.getVariant();
		
		if (!country.isEmpty())
		{
			state += '-';
			state += country;
		}
		else
		{
			if (!variant.isEmpty())
			{
				state += '-';
				state += variant;
			}
		}
		
		return state; // bcp - 47 language strings
	}
		
	/**
	 * Returns 1 when the package manager knows the identifier and 0 when the lookup throws
	 * NameNotFoundException.
	 */
	public int getApplicationInstalled(String bundleIdentifier)
	{
		PackageManager packageManager = m_parent.getM_applicationContext().getPackageManager();
		int installed = 0;
		
	    try {
	        packageManager.getPackageInfo(bundleIdentifier, PackageManager.GET_ACTIVITIES);
	        installed = 1;
	    } catch (PackageManager.NameNotFoundException e) {
	        installed = 0;
	    }
	    return installed;
	}
	
	/**
	 * Bit values ORed into the connectivity result: Wi-Fi alone gives 1, cellular alone gives 2,
	 * and both give 3.
	 */
	private static final int kNetworkWifiConnectedFlag = 1;
	private static final int kNetworkCellularConnectedFlag = 2;
	    
	/**
	 * Last connection state seen by updateNetworkConnectivityStatus; both start false, so the
	 * first poll reports a change only for a transport that is already connected.
	 */
	private boolean m_cellularConnected = false;
	private boolean m_wifiConnected = false;
	    
	/**
	 * Polls every network, marking cellular or Wi-Fi as connected when any network of that type
	 * name (matched without regard to case) is connected. It stores any change into the fields,
	 * builds flags from the stored state, and calls the native delegate only when at least one
	 * transport changed. Repeated calls with no change return the same flags and stay silent.
	 */
	public int updateNetworkConnectivityStatus()
	{
		int networkConnectionFlags = 0;
		
		boolean wifiConnected = false;
		boolean cellularConnected = false;
		boolean statusChanged = false;
		
		ConnectivityManager cm = (ConnectivityManager) m_parent.getM_applicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo[] networkInfoArray = cm.getAllNetworkInfo();
		
		for (NetworkInfo netInfo : networkInfoArray)
		{
			if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
				if (netInfo.isConnected())
					cellularConnected = true;
			
			if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
				if (netInfo.isConnected())
					wifiConnected = true;
		}
		
		if (wifiConnected != m_wifiConnected)
		{
			Log.d("BedrockInterface", "updateNetworkConnectivityStatus wifiConnected changed to " + wifiConnected);			
			m_wifiConnected = wifiConnected;
			statusChanged = true;
		}
		
		if (cellularConnected != m_cellularConnected)
		{
			Log.d("BedrockInterface", "updateNetworkConnectivityStatus cellularConnected changed to " + cellularConnected);
			m_cellularConnected = cellularConnected;
			statusChanged = true;
		}
		
		if (m_wifiConnected)
			networkConnectionFlags |= kNetworkWifiConnectedFlag;
		
		if (m_cellularConnected)
			networkConnectionFlags |= kNetworkCellularConnectedFlag;
		
		// Flags are built before the delegate runs, so the callback receives the same value that
		// this method returns.
		if (statusChanged)
			delegateNetworkConnectionStatusChanged(networkConnectionFlags);

		return networkConnectionFlags;
	}
	
	/**
	 * Implemented in native code; receives the combined connection flags whenever the Wi-Fi or
	 * cellular state changes.
	 */
	private static native void delegateNetworkConnectionStatusChanged(int connectionFlags);

}
