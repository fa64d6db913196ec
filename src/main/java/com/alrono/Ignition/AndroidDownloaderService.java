/*
 * Licensing settings of the app's downloads.
 */
package com.alrono.Ignition;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class AndroidDownloaderService {
	
	private static final String kPublicKeyMetaData = "com.alrono.Ignition.PublicKey";
	
	/**
	 * Returns the licensing public key given in the manifest's meta-data, or "" when the app is
	 * configured with none.
	 */
	public static String buildPublicKey(Context context) {
		String publicKey = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if( metaData != null && metaData.getString(kPublicKeyMetaData) != null ){
				publicKey = metaData.getString(kPublicKeyMetaData);
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.w("ALCHEMY", e);
		}
		return publicKey;
	}
}
