/*
 * What the engine asks of an in-app purchase service, and the activity lifecycle calls it takes.
 */
package com.alrono.bedrock.iap;

import android.app.Activity;
import android.content.Intent;

public abstract class brIAPManager {

    public abstract void addIAPProductID(String iapProductID, int iapProductCategory);

    public abstract void initializeIAPService(String iapIdentity);

    public abstract void initializeIAPConnection();

    public abstract void shutdownIAPConnection();

    public abstract int getIAPServiceStatus();

    public abstract void requestPurchase(String sku);

    public abstract void clearPurchase(String sku);

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onResume();

    public abstract boolean onActivityResult(Activity sourceActivity, int requestCode, int resultCode, Intent data);
}
