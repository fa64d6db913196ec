package com.alrono.bedrock.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.alrono.IgnitionTestCase;
import com.android.vending.iap.util.IabHelper;
import com.android.vending.iap.util.Purchase;
import com.android.vending.iap.util.SkuDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class brGooglePlayIAPManagerTest extends IgnitionTestCase {

	/**
	 * The ids are added around initializeIAPService. early, added before it, never reaches the
	 * engine; gems, added twice, is reported once; unlock has no catalogue entry, so only the
	 * details of gems arrive.
	 */
	private brIAPManager store() throws Exception {
		launch(null);
		engine();
		IabHelper.catalogue.put("gems", new SkuDetails("gems", "inapp", "$0.99", "Gems", "A bag of gems"));
		IabHelper.catalogue.put("early", new SkuDetails("early", "inapp", "$1.99", "Early", "Added too early"));
		brIAPManager iap = bedrock.getM_iapManager();
		iap.addIAPProductID("early", 0);
		iap.initializeIAPService("store key");
		iap.addIAPProductID("gems", 0);
		iap.addIAPProductID("unlock", 1);
		iap.addIAPProductID("gems", 1);
		return iap;
	}

	@Test
	public void catalogueReachesTheEngineAndTheStatusFollowsTheService() throws Exception {
		brIAPManager iap = store();
		// The status is 1 after initializeIAPService, 3 once connected and 0 after shutdown, when
		// a purchase result is no longer claimed.
		assertEquals(1, iap.getIAPServiceStatus());
		iap.initializeIAPConnection();
		assertEquals("setIAPSkuCount(1)\nsetIAPSkuDetails(gems, inapp, $0.99, Gems, A bag of gems)\n", engine());
		assertEquals(3, iap.getIAPServiceStatus());

		iap.shutdownIAPConnection();
		idle();
		assertEquals(0, iap.getIAPServiceStatus());
		assertFalse(iap.onActivityResult(activity, brGooglePlayIAPManager.RC_REQUEST, Activity.RESULT_CANCELED, null));

		// Resuming connects again and sends the catalogue again.
		controller.pause().resume();
		assertEquals("setIAPSkuCount(1)\nsetIAPSkuDetails(gems, inapp, $0.99, Gems, A bag of gems)\n", engine());
		assertEquals(3, iap.getIAPServiceStatus());
	}

	@Test
	public void purchasesAreCancelledOrUnpaid() throws Exception {
		brIAPManager iap = store();
		iap.initializeIAPConnection();
		engine();

		iap.requestPurchase("gems");
		ShadowActivity.IntentForResult purchase = nextStartedForResult();
		assertEquals(brGooglePlayIAPManager.RC_REQUEST, purchase.requestCode);
		// A cancelled purchase reports the sku with no token and code 5; a RESULT_OK answer that
		// carries no data reports code 6.
		answer(purchase, Activity.RESULT_CANCELED);
		assertEquals("setIAPPurchaseResult(gems, null, 5)\n", engine());

		iap.requestPurchase("unlock");
		answer(nextStartedForResult(), Activity.RESULT_OK);
		assertEquals("setIAPPurchaseResult(unlock, null, 6)\n", engine());
	}

	@Test
	public void paidConsumablesAreConsumedAndOtherPurchasesCleared() throws Exception {
		brIAPManager iap = store();
		// Both items are owned before connecting. gems is reported with its token and code 8 as
		// soon as the connection is made, while unlock is reported only when cleared. Clearing
		// gems sends nothing, and afterwards nothing is owned.
		IabHelper.owned.put("gems", new Purchase("gems", "gems-token"));
		IabHelper.owned.put("unlock", new Purchase("unlock", "unlock-token"));
		iap.initializeIAPConnection();
		assertEquals("setIAPSkuCount(1)\nsetIAPSkuDetails(gems, inapp, $0.99, Gems, A bag of gems)\nsetIAPPurchaseResult(gems, gems-token, 8)\n", engine());

		iap.clearPurchase("gems");
		iap.clearPurchase("unlock");
		assertEquals("setIAPPurchaseResult(unlock, unlock-token, 8)\n", engine());
		assertEquals(0, IabHelper.owned.size());
	}
}
