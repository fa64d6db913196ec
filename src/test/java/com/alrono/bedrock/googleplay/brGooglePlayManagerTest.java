/*
 * Calls the Google Play manager that the Bedrock interface owns and checks what it tells the
 * engine about sign-in, token fetches, error results and the friends list. Sign-in finishes in
 * background work, so success is read with engineAwaiting, which polls the log until the expected
 * call appears.
 */
package com.alrono.bedrock.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alrono.IgnitionTestCase;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class brGooglePlayManagerTest extends IgnitionTestCase {

	/**
	 * Launches and drains the launch's calls so each test's log starts empty.
	 */
	private brGooglePlayManager googlePlay() throws Exception {
		launch(null);
		engine();
		return bedrock.getM_googlePlayManager();
	}

	@Test
	public void authenticationFetchesATokenAndSignOutNeedsASignInAgain() throws Exception {
		brGooglePlayManager googlePlay = googlePlay();
		googlePlay.authenticateGooglePlay();
		assertEquals("brGooglePlayNotifyAuthenticateSucceeded()\n", engineAwaiting("Succeeded"));
		assertTrue(googlePlay.isAuthenticated());
		// After sign-in the token equals what GoogleAuthUtil returns for the account with the
		// plus.login scope, and a user id is known.
		assertEquals(GoogleAuthUtil.getToken(activity, "player@example.com", "oauth2:https://www.googleapis.com/auth/plus.login"), googlePlay.getToken());
		assertNotNull(googlePlay.getUserId());

		// Sign-out clears the user id, and a later silent sign-in only reports failure, starting
		// no resolution screen.
		googlePlay.signoutGooglePlay();
		assertFalse(googlePlay.isAuthenticated());
		assertNull(googlePlay.getUserId());
		googlePlay.silentAuthenticateGooglePlay();
		assertEquals("brGooglePlayNotifyAuthenticateFailed()\n", engine());
		assertNull(nextStartedForResult());
	}

	@Test
	public void aTokenFetchThatFailsReportsAFailure() throws Exception {
		brGooglePlayManager googlePlay = googlePlay();
		List<Runnable> fetches = new ArrayList<Runnable>();
		// AsyncTask work is collected instead of run, so the token fetch can be held back until
		// after the sign-out.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		googlePlay.authenticateGooglePlay();
		idle();
		googlePlay.signoutGooglePlay();
		// The fetch runs after the sign-out and fails, so the engine is told of the failure and no
		// token is kept.
		fetches.get(0).run();
		assertEquals("brGooglePlayNotifyAuthenticateFailed()\n", engine());
		assertNull(googlePlay.getToken());
	}

	@Test
	public void silentSignInSucceedsAndAFailedInteractiveOneRetriesAfterTheResolution() throws Exception {
		brGooglePlayManager googlePlay = googlePlay();
		googlePlay.silentAuthenticateGooglePlay();
		assertEquals("brGooglePlayNotifyAuthenticateSucceeded()\n", engineAwaiting("Succeeded"));
		googlePlay.signoutGooglePlay();

		// After sign-out, an interactive sign-in opens the resolution with request code 9001 and
		// tells the engine nothing until the result returns; RESULT_OK then retries and succeeds.
		googlePlay.authenticateGooglePlay();
		ShadowActivity.IntentForResult resolution = nextStartedForResult();
		assertEquals(9001, resolution.requestCode);
		assertEquals("", engine());
		GoogleApiClient.deviceAccount = "player@example.com";
		answer(resolution, Activity.RESULT_OK);
		assertEquals("brGooglePlayNotifyAuthenticateSucceeded()\n", engineAwaiting("Succeeded"));
	}

	@Test
	public void gamesErrorResultsShowAnErrorDialog() throws Exception {
		brGooglePlayManager googlePlay = googlePlay();
		// Result code 10006 is claimed and shows an error dialog. 10003 is claimed without a
		// dialog, since the latest dialog is still the one dismissed. A plain RESULT_OK and a
		// cancelled 9001 are not claimed.
		assertTrue(googlePlay.onActivityResult(activity, 0, 10006, null));
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(googlePlay.onActivityResult(activity, 0, 10003, null));
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(googlePlay.onActivityResult(activity, 0, Activity.RESULT_OK, null));
		assertFalse(googlePlay.onActivityResult(activity, 9001, Activity.RESULT_CANCELED, null));
	}

	@Test
	public void friendsListGathersEveryPageForTheIterator() throws Exception {
		brGooglePlayManager googlePlay = googlePlay();
		// Before sign-in, fetching the friends list fails.
		googlePlay.getFriendsList();
		assertEquals("brGooglePlayNotifyGetFriendsFailed()\n", engine());

		googlePlay.authenticateGooglePlay();
		engineAwaiting("Succeeded");
		Plus.PeopleApi.visiblePeople.add(new Person("11", "Ann"));
		Plus.PeopleApi.visiblePeople.add(new Person("12", "Bob"));
		Plus.PeopleApi.visiblePeople.add(new Person("13", "Cid"));
		googlePlay.getFriendsList();
		assertEquals("brGooglePlayNotifyGetFriendsSucceeded()\n", engine());
		// A second fetch replaces the list rather than adding to it, since the iterator then
		// yields each of the three people once.
		googlePlay.getFriendsList();
		assertEquals("brGooglePlayNotifyGetFriendsSucceeded()\n", engine());

		StringBuilder friends = new StringBuilder();
		// beginFriendsListIterator returns whether there is a first friend, and nextFriend returns
		// whether it moved to another; the getters read the current one.
		for (boolean more = googlePlay.beginFriendsListIterator(); more; more = googlePlay.nextFriend()) {
			friends.append(googlePlay.getCurrentFriendIdentifier()).append(' ').append(googlePlay.getCurrentFriendDisplayName()).append(';');
		}
		assertEquals("11 Ann;12 Bob;13 Cid;", friends.toString());
	}
}
