/*
 * Runs in-app billing over IabHelper and reports catalog and purchase outcomes to native code
 * through static native setters. initializeIAPService creates the helper and starts asynchronous
 * setup; after setup succeeds, initializeIAPConnection queries inventory for the registered
 * product IDs, and the inventory listener publishes SKU details and consumes owned consumables.
 * requestPurchase starts the purchase flow, whose listener either consumes a consumable, leaving
 * the report to the consume listener, or reports the outcome itself. Product IDs and categories
 * are held in two parallel lists that must stay index-aligned, and a setup that did not succeed is
 * retried on resume after a pause.
 */
package com.alrono.bedrock.iap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.iap.util.IabHelper;
import com.android.vending.iap.util.IabResult;
import com.android.vending.iap.util.Inventory;
import com.android.vending.iap.util.Purchase;
import com.android.vending.iap.util.SkuDetails;
import com.alrono.bedrock.BedrockInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class brGooglePlayIAPManager extends brIAPManager {

    // Request code for the purchase flow.
    static final int RC_REQUEST = 10001; // arbitrary number
    /**
     * True only once helper setup has succeeded; cleared by shutdownIAPConnection.
     */
    private boolean m_iapAvailable;
    /**
     * True once an inventory query has succeeded; with m_iapAvailable it selects the code returned
     * by getIAPServiceStatus.
     */
    private boolean m_catalogRetrieved;
    private BedrockInterface m_parent;
    /**
     * Created by initializeIAPService and set to null on the UI thread by shutdownIAPConnection.
     */
    public IabHelper m_iabHelper;

    // ArrayList for providing requested product purchases (does include entitlement setting)
    ArrayList<String> m_IAPProductIDArray;
    /**
     * Category for the product ID at the same index in m_IAPProductIDArray; 0 marks a consumable,
     * which is consumed after purchase and whenever it is found owned.
     */
    ArrayList<Integer> m_IAPProductCategoryArray;

    // Server Identity and Initialize IAP reattempt support
    private String m_iapIdentity; // Used for resume iapInitializeReattempt
    /**
     * Set by onResume so that a successful setup callback also requests the catalog; cleared once
     * it has done so.
     */
    private boolean m_resumeIAPInitializeReattempt;
    /**
     * Set by onPause and cleared by onResume when it starts a retry.
     */
    private boolean m_onPauseCalled;

    // Storage for catalog inventory held from Google Play
    private Inventory m_catalogInventory;

    // Product SKU last used for purchase flow
    private String m_lastPurchaseSku;

    public brGooglePlayIAPManager(BedrockInterface parent) {
        m_parent = parent;
        m_iapIdentity = null;
        m_resumeIAPInitializeReattempt = false;
        m_onPauseCalled = false;
    }

    /**
     * Appends the ID and its category to the parallel lists unless the ID is already present, in
     * which case the first category is kept. Calls made before initializeIAPService created the
     * lists are dropped, because the lists are still null.
     */
    @Override
    public void addIAPProductID(String iapProductID, int iapProductCategory) {
        Log.i("brGooglePlayIAPManager", "addIAPProductID: " + iapProductID);

        // Becomes true when the ID is a duplicate.
        boolean duplicateProductID = false;
        if (m_IAPProductIDArray != null) {
            Log.i("brGooglePlayIAPManager", "addIAPProductID existing check: " + iapProductID);

            // Check for duplicate entries
            for (String existingIDString : m_IAPProductIDArray) {
                if (existingIDString.equals(iapProductID)) {
                    Log.i("brGooglePlayIAPManager", "Not adding productID to catalog (duplicate): " + iapProductID);
                    duplicateProductID = true;
                    break;
                }
            }

            if (!duplicateProductID) {
                Log.i("brGooglePlayIAPManager", "Adding productID from catalog: " + iapProductID);
                m_IAPProductIDArray.add(iapProductID);
                m_IAPProductCategoryArray.add(iapProductCategory);
            }
        }
    }

    /**
     * Stores the identity every time so onResume can retry, but returns early once setup has
     * succeeded. Otherwise it creates a new helper and starts setup, and m_iapAvailable stays
     * false until the callback reports success.
     */
    @Override
    public void initializeIAPService(String iapIdentity) {

        m_iapIdentity = iapIdentity;

        if (m_iapAvailable)
            return;

        // Initialize Array storage for AddIAPProductID process
        if (m_IAPProductIDArray == null) {
            // The lists are created only once, so IDs added before a later re-initialization are
            // kept.
            m_IAPProductIDArray = new ArrayList<String>();
            m_IAPProductCategoryArray = new ArrayList<Integer>();
        }

        // Initialize the IAP Helper:
        m_iabHelper = new IabHelper(m_parent.getM_applicationActivity(), iapIdentity);
        m_iabHelper.enableDebugLogging(true);
        Log.i("brGooglePlayIAPManager", "Initializing IAP");
        m_iapAvailable = false;
        m_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.i("brGooglePlayIAPManager", "IAP Initialization complete.");
                // On success the catalog state is reset, so getIAPServiceStatus reports 1 until a
                // new inventory query completes.
                if (!result.isFailure()) {
                    m_iapAvailable = true;
                    m_catalogRetrieved = false;
                    m_catalogInventory = null;

                    // Reinitialize resume re-attempt support
                    if (m_resumeIAPInitializeReattempt) {
                        Log.i("brGooglePlayIAPManager", "IAP resume init re-attempt - connection");
                        // The catalog is requested from this callback because the retry started in
                        // onResume has no caller waiting for setup to finish.
                        initializeIAPConnection();
                        m_resumeIAPInitializeReattempt = false;
                    }
                } else {
                    Log.i("brGooglePlayIAPManager", "IAP Initialization failed: " + result);
                }
            }
        });
    }

    /**
     * Does nothing beyond logging unless setup has succeeded; the query runs on the UI thread,
     * asks for SKU details (the true argument) for every registered product ID, and reports to
     * m_inventoryListener.
     */
    @Override
    public void initializeIAPConnection() {
        Log.i("brGooglePlayIAPManager", "initializeIAPConnection");
        if (m_iapAvailable) {
            Log.i("brGooglePlayIAPManager", "IAP Catalog request");
            m_parent.getM_applicationActivity().runOnUiThread( new Runnable() {
                public void run() {
                    m_iabHelper.queryInventoryAsync( true, m_IAPProductIDArray, m_inventoryListener);
                }
            });
        } else {
            Log.i("brGooglePlayIAPManager", "m_iapAvailable false, HUH?");
        }
    }

    /**
     * Resets availability and catalog state at once, while the helper is disposed and set to null
     * later, when the posted runnable runs on the UI thread.
     */
    @Override
    public void shutdownIAPConnection() {
        if (m_iabHelper != null) {
            Log.i("brGooglePlayIAPManager", "shutdownIAPConnection");
            m_catalogRetrieved = false;
            m_catalogInventory = null;
            m_parent.getM_applicationActivity().runOnUiThread( new Runnable() {
                public void run() {
                    m_iabHelper.dispose();
                    m_iabHelper = null;
                }
            });

            m_iapAvailable = false;
        }
    }

    /**
     * Maps state to a code for native code: 0 until setup succeeds, 1 when set up without a
     * catalog, 3 once the catalog is retrieved; no other value is returned.
     */
    @Override
    public int getIAPServiceStatus() {
        int returnVal = 0; // Uninitialized (or error)
        if (m_iapAvailable == true) {
            if (m_catalogRetrieved == false) {
                returnVal = 1; // Initialized
            } else {
                returnVal = 3; // Ready to Purchase
            }
        }
        Log.i("brGooglePlayIAPManager", "getIAPServiceStatus returning: " + returnVal);
        return returnVal;
    }

    /**
     * Records the SKU first so the purchase listener can still name it when the result carries no
     * purchase. The flow runs on the UI thread with RC_REQUEST and an empty payload, and its
     * result comes through onActivityResult to m_purchaseFinishedListener.
     */
    @Override
    public void requestPurchase(String sku) {
        final String finalSku = sku;
        m_lastPurchaseSku = sku;

        m_parent.getM_applicationActivity().runOnUiThread(new Runnable() {

            public void run() {
                String payload = "";
                m_iabHelper.launchPurchaseFlow(m_parent.getM_applicationActivity(), finalSku, RC_REQUEST, m_purchaseFinishedListener, payload);
            }
        });
    }

    /**
     * Needs a retrieved catalog, since m_catalogInventory is null before one. The purchase is
     * looked up again inside the runnable, so it is taken from the inventory as it stands when the
     * UI thread runs it.
     */
    @Override
    public void clearPurchase(String sku) {
        final String finalSku = sku;
        if (m_catalogInventory.getPurchase(finalSku) != null) {
            m_parent.getM_applicationActivity().runOnUiThread(new Runnable() {

                public void run() {
                    m_iabHelper.consumeAsync(m_catalogInventory.getPurchase(finalSku), m_consumeFinishedListener);
                }
            });
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener m_inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On success it caches the inventory, marks the catalog retrieved, and sends native code
        // the SKU count followed by one details call per SKU. It then consumes every owned
        // purchase whose ID is registered with category 0, so each leftover consumable is reported
        // through the consume listener.
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            // Is it a failure?
            if (result.isFailure()) {
                Log.i("brGooglePlayIAPManager", "Catalog retrieval failed " + result);
            } else {
                List<Purchase> purchases = inv.getAllPurchases();
                List<SkuDetails> skuDetails = inv.getAllSkuDetails();
                int skuCount = skuDetails.size();
                Log.i("brGooglePlayIAPManager", "Retrieved catalog");
                m_catalogRetrieved = true;
                m_catalogInventory = inv;
                setIAPSkuCount(skuCount);
                if (skuCount != 0) {
                    for (Iterator<SkuDetails> skuIter = skuDetails.iterator(); skuIter.hasNext();) {
                        SkuDetails currentSku = skuIter.next();
                        setIAPSkuDetails( currentSku.getSku(), currentSku.getType(), currentSku.getPrice(), currentSku.getTitle(), currentSku.getDescription());
                    }
                }

                for (Purchase currentPurchase : purchases) {
                    String purchaseSku = currentPurchase.getSku();
                    // Cycle through ID Array and compare to User Inventory

                    for (int index = 0; index < m_IAPProductIDArray.size(); index++) {
                        if (m_IAPProductIDArray.get(index).equals(purchaseSku)) {
                            // Make sure we have a consumable
                            if (m_IAPProductCategoryArray.get(index).intValue() == 0) {
                                clearPurchase(purchaseSku);
                            }
                        }
                    }
                }
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener m_purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Turns the purchase result into a code for native code: 5 when the user cancelled, 6 for
        // any other failure or a missing purchase, and 8 for a successful non-consumable. A
        // successful consumable is consumed first and gets its 8 from m_consumeFinishedListener
        // instead.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            String tokenString = null;
            if (purchase != null) {
                tokenString = purchase.getToken();
            }
            Log.i("brGooglePlayIAPManager", "Purchase finished: " + result + ", purchase: " + purchase);

            String purchaseSku = m_lastPurchaseSku; // sku does not come back with the 'purchase' if it fails
            if (purchase != null) {
                purchaseSku = purchase.getSku();
            }
            if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {

                setIAPPurchaseResult( purchaseSku, tokenString, 5); // Purchase result for cancelled, returns 5 as per defined IAP bridging
            } else {
                if (result.isFailure() || purchase == null) {

                    setIAPPurchaseResult( purchaseSku, tokenString, 6); // Purchase result for failed, returns 6 as per defined IAP bridging
                } else {

                    // Purchase is successful:
                    Log.i("brGooglePlayIAPManager", "Purchase successful.");

                    boolean consumablePurchase = false;

                    // The category is found by index in the parallel lists; a SKU that was never
                    // registered counts as non-consumable.
                    for (int index = 0; index < m_IAPProductIDArray.size(); index++) {

                        if (m_IAPProductIDArray.get(index).equals(purchaseSku)) {
                            // Make sure we have a consumable
                            if (m_IAPProductCategoryArray.get(index).intValue() == 0) {
                                consumablePurchase = true;
                                break;
                            }
                        }
                    }
                    if (consumablePurchase == true) {
                        Log.d("brGooglePlayIAPManager", "Consumable, clearing.");
                        final Purchase finalPurchase = purchase;
                        m_parent.getM_applicationActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                m_iabHelper.consumeAsync(finalPurchase, m_consumeFinishedListener);
                            }
                        });

                    } else {
                        Log.d("brGooglePlayIAPManager", "Nonconsumable.");
                        setIAPPurchaseResult( purchaseSku, tokenString, 8); // Purchase result for non-consumable returns 8 as per defined IAP bridging
                    }
                }
            }
        }

    };

    // Callback for when a purchase is finished and you want to consume
    IabHelper.OnConsumeFinishedListener m_consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Reports 8 for the consumed SKU, then erases it from the cached inventory so the
        // inventory listener does not consume it again from the cache.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            String tokenString = null;
            if (purchase != null) {
                tokenString = purchase.getToken();
            }

            Log.i("brGooglePlayIAPManager", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            String purchaseSku = purchase.getSku();
            // Successfully bought Google Play item to be consumed:
            setIAPPurchaseResult( purchaseSku, tokenString, 8); // Purchase result for non-consumable returns 8 as per defined IAP bridging
            // Remove Consumed item Purchase from local inventory cache (so it's not counted down again)
            if (m_catalogInventory.hasPurchase(purchaseSku)) {
                m_catalogInventory.erasePurchase(purchaseSku);
            }
        }
    };

    // == Native functions used by Bedrock Classes or incidentally =================================
    //__________________________________________________________________________ native functions __

    private static native void setIAPPurchaseResult( String productID, String notificationID, int purchaseResult);
    /**
     * In the inventory listener setIAPSkuCount is always sent before the per-SKU setIAPSkuDetails
     * calls, so native code knows how many details to expect.
     */
    private static native void setIAPSkuCount(int skuCount);
    private static native void setIAPSkuDetails(String productID, String productType, String productPrice, String productTitle, String productDescription);

    // == Application notifications ================================================================
    //______________________________________________________________ Application Activity Lifecycle __

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        // Remembered so onResume() can re-attempt a failed initialization
        m_onPauseCalled = true;
    }

    /**
     * A retry needs all three: setup has not succeeded, an identity was given earlier, and a pause
     * came first; clearing the pause flag allows one retry per pause.
     */
    @Override
    public void onResume() {
        // Re-attempt IAP initialization if it was not available before the pause
        if (!m_iapAvailable && m_iapIdentity != null && m_onPauseCalled == true) {
            m_resumeIAPInitializeReattempt = true;
            m_onPauseCalled = false;
            Log.i("brGooglePlayIAPManager", "IAP resume init re-attempt");
            initializeIAPService(m_iapIdentity);
        }
    }

    // added so we can perform the IAP Callback handling
    @Override
    public boolean onActivityResult(Activity sourceActivity, int requestCode, int resultCode, Intent data) {
        // Be watchful of these and whether:
        // 1) They're already being handled, and in a conflicting manner
        // 2) They might not be returned to this method when we really want them
        boolean handledActivityResult = false;

        // pass on the activity result to the helper for handling
        if (m_iabHelper != null) {
            // Returns false when no helper exists, for example after shutdownIAPConnection,
            // leaving the result to other handlers.
            handledActivityResult = m_iabHelper.handleActivityResult(requestCode, resultCode, data);
        }

        return handledActivityResult;
    }
}
