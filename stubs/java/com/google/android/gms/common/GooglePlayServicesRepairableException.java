/*
 * Stand-in for Google Play services (not served by any registry here).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
