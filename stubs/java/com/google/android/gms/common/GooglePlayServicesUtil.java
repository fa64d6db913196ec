/*
 * Stand-in for Google Play services (not served by any registry here): whether the services are
 * on the device, and the dialog that helps the user get them.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayServicesUtil {

    /** Stand-in switch: true makes the device report the services as missing. */
    public static boolean servicesMissing = false;

    public static int isGooglePlayServicesAvailable(Context context) {
        return servicesMissing ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
            || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
            || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * Its button opens the services' store page, whose result returns under requestCode. Null for
     * a code that is not one of the connection errors in ConnectionResult.
     */
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        if (errorCode < ConnectionResult.SERVICE_MISSING || errorCode > ConnectionResult.NETWORK_ERROR) {
            return null;
        }
        return new AlertDialog.Builder(activity)
            .setMessage("Google Play services error " + errorCode)
            .setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")), requestCode);
                }
            })
            .create();
    }
}
