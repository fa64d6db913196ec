/*
 * Drives Google Play Games and Google+ sign-in through one GoogleApiClient and reports each
 * outcome to native code through static native callbacks. authenticateGooglePlay and
 * silentAuthenticateGooglePlay set the silent flag and call authenticateNextClient, which connects
 * the client; onConnected calls back into it, and once connected an AsyncTask fetches an OAuth2
 * token that saveTokenAndNotifyBedrock stores before signalling success, or failure when none
 * came. On a connection failure, interactive mode launches resolution or error dialogs whose
 * results return through onActivityResult to retry, while silent mode reports the failure to
 * native code. getFriendsList pages visible people into m_friendsList through onResult, and
 * native code then walks that list with beginFriendsListIterator, nextFriend and the
 * current-friend getters.
 */
package com.alrono.bedrock.googleplay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.alrono.bedrock.BedrockInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class brGooglePlayManager implements GoogleApiClient.ConnectionCallbacks,
                                            GoogleApiClient.OnConnectionFailedListener,
                                            ResultCallback<People.LoadPeopleResult> {

    // Struct type for Google Play friend content
    private static class brGooglePlayFriendDetails 
    {
	    /**
	     * Plain strings copied out of each Person, so entries stay readable after the people
	     * buffer they came from is closed.
	     */
	    public String m_displayName;
	    public String m_identifier;
	    
	    public brGooglePlayFriendDetails(String displayName, String identifier)
	    {
	        m_displayName = displayName;
	        m_identifier = identifier;
	    }
    }
    
    /**
     * Request codes for the activities and dialogs this class starts; onActivityResult matches
     * them, and on RESULT_OK each of the three leads back to authenticateNextClient.
     */
    private static final int GOOGLE_PLUS_AUTH_RESOLVE_RESULT_CODE = 9001;
    private static final int GOOGLE_PLUS_RECOVER_FROM_AUTH_EXCEPTION_RESULT_CODE = 9002;
    private static final int GOOGLE_PLAY_SERVICE_ERROR_REQUEST_CODE = 9003;
    
    /**
     * Cursor over m_friendsList, created by beginFriendsListIterator; it is null until that first
     * call, so nextFriend must not run before it, and changing the list while it is live breaks
     * further iteration.
     */
    private Iterator<brGooglePlayFriendDetails> m_friendsIterator;
    /**
     * Entry read by the current-friend getters; null before iteration starts or when the list was
     * empty, so callers should only read it after beginFriendsListIterator or nextFriend returned
     * true.
     */
    private brGooglePlayFriendDetails m_currentFriend;

    /**
     * Friends gathered across all pages by onResult; cleared at the start of each getFriendsList,
     * so a new request replaces the old list instead of appending to it.
     */
    ArrayList<brGooglePlayFriendDetails> m_friendsList;
    
    // When true, connection failures are reported to native code
    // instead of showing resolution UI.
    private boolean m_silentAuthenticate;     
    /**
     * OAuth2 token from the last fetch; null before any fetch, after a fetch that hit an
     * exception, and after onConnectionSuspended.
     */
    private String m_token;
    private GoogleApiClient m_googleApiClient;
    
    /**
     * Supplies the application context and activity used for the client, dialogs and activity
     * launches.
     */
    BedrockInterface m_parent;
    
    // Set once a connection attempt has failed
    //
    AtomicBoolean m_marshmallowDontWait;
    
    // Defining native methods that have implementations in the Bedrock Library
    //
    private static native void brGooglePlayNotifyAuthenticateFailed();    
    /**
     * Static native callbacks, so they carry no reference to this manager; native code learns
     * results only through these calls and the getters below.
     */
    private static native void brGooglePlayNotifyAuthenticateSucceeded();    
    private static native void brGooglePlayNotifyGetFriendsFailed();
    private static native void brGooglePlayNotifyGetFriendsSucceeded();

    /**
     * Builds the client once with both the Games and Plus APIs and their scopes, registering this
     * object for connection callbacks; the parent's activity must already exist, because its decor
     * view is set as the host for Games pop-ups.
     */
    public brGooglePlayManager(BedrockInterface parent)
    {
        m_parent = parent;

        m_marshmallowDontWait = new AtomicBoolean();
        m_marshmallowDontWait.set( false);

        m_token = null;
        m_silentAuthenticate = false;

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(m_parent.getM_applicationContext());
        builder.addApi(Games.API).addApi(Plus.API).addScope(Games.SCOPE_GAMES).addScope(Plus.SCOPE_PLUS_LOGIN);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.setViewForPopups(m_parent.getM_applicationActivity().getWindow().getDecorView());
        m_googleApiClient = builder.build();
        
        m_friendsList = new ArrayList<brGooglePlayFriendDetails>();
    }

    /**
     * Signs out of Games and disconnects only while connected, otherwise does nothing; m_token is
     * not cleared here.
     */
    public void signoutGooglePlay()
    {
        if (m_googleApiClient.isConnected()) 
        {
            Games.signOut(m_googleApiClient);
            m_googleApiClient.disconnect();
        }
    }

    /**
     * Interactive sign-in: when the services are present it clears the silent flag, so a later
     * connection failure shows resolution UI. For missing, outdated or disabled services it shows
     * the platform error dialog, whose result returns to onActivityResult under
     * GOOGLE_PLAY_SERVICE_ERROR_REQUEST_CODE. Any other availability code does nothing and
     * notifies no one.
     */
    public void authenticateGooglePlay()
    {
        final int googlePlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_parent.getM_applicationContext());
        if (googlePlayServicesStatus == ConnectionResult.SUCCESS) 
        {
            m_silentAuthenticate = false;
            authenticateNextClient();
        } 
        else if (   googlePlayServicesStatus == ConnectionResult.SERVICE_MISSING
                 || googlePlayServicesStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                 || googlePlayServicesStatus == ConnectionResult.SERVICE_DISABLED ) 
        {
            // runOnUiThread posts the dialog to the activity's UI thread, where Android dialogs
            // have to be shown.
            m_parent.getM_applicationActivity().runOnUiThread(new Runnable() 
            {
                public void run() 
                {
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog( googlePlayServicesStatus, 
                                                                           m_parent.getM_applicationActivity(),
                                                                           GOOGLE_PLAY_SERVICE_ERROR_REQUEST_CODE);
                    dialog.show();
                }
            });
        }
    }    

    /**
     * Same path as authenticateGooglePlay but with the silent flag set, so onConnectionFailed
     * reports failure to native code instead of showing UI; if the services are unavailable it
     * returns without notifying native code at all.
     */
    public void silentAuthenticateGooglePlay()
    {
        final int googlePlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable( m_parent.getM_applicationContext());
        if (googlePlayServicesStatus == ConnectionResult.SUCCESS)
        {
            Log.i( "Bedrock", "Google Play Services Available");
            Log.i( "Bedrock", "in authenticateGooglePlay()");
            m_silentAuthenticate = true;
            authenticateNextClient();
        }
    }    

    // Used after either silent or non-silent authentication
    //
    private void authenticateNextClient() 
    {
        // connect() is asynchronous, so on the first pass isAuthenticated below is still false;
        // the token fetch happens when onConnected calls this method again.
        if (!m_googleApiClient.isConnected()) 
        {
            m_googleApiClient.connect();
        }

        if (isAuthenticated()) 
        {
            // Now that the user is authenticated, fetch the OAuth2 token.
            asyncFetchToken();
        }
    }

    /**
     * Runs the blocking token request on a background thread, then onPostExecute hands the result
     * to saveTokenAndNotifyBedrock on the UI thread.
     */
    private void asyncFetchToken() 
    {
        AsyncTask<Void, Void, String> fetchTokenTask = new AsyncTask<Void, Void, String>() 
        {
            @Override
            protected String doInBackground(Void... params) 
            {
                String token = null;
                try 
                {
                    // Takes the account name from the client, so this only works while the client
                    // is connected.
                    token = GoogleAuthUtil.getToken( m_parent.getM_applicationContext(),
                                                     Plus.AccountApi.getAccountName(m_googleApiClient),
                                                     "oauth2:https://www.googleapis.com/auth/plus.login");
                } 
                catch (IOException transientEx) 
                {
                    transientEx.printStackTrace();
                } 
                catch (UserRecoverableAuthException recoverableAuthException) 
                {
                    // The recovery screen is launched under its own request code; on RESULT_OK
                    // onActivityResult calls authenticateNextClient, which starts a new fetch. For
                    // this fetch the token stays null.
                    Intent recover = recoverableAuthException.getIntent();
                    m_parent.getM_applicationActivity().startActivityForResult(recover, GOOGLE_PLUS_RECOVER_FROM_AUTH_EXCEPTION_RESULT_CODE);
                } 
                catch (GoogleAuthException authEx) 
                {
                    authEx.printStackTrace();
                }
                // Null when any of the caught exceptions occurred.
                return token;
            }

            @Override
            protected void onPostExecute(String token) 
            {
                // Called with null after a failed fetch too, which is signalled as a failure.
                saveTokenAndNotifyBedrock(token);
            }
        };
        fetchTokenTask.execute();
    }

    // Store the fetched token and notify native code that
    // authentication has completed, or failed when no token came.
    //
    private void saveTokenAndNotifyBedrock(String token)
    {
        // save the token returned from google play
        m_token = token;
        
        if (token != null)
            brGooglePlayNotifyAuthenticateSucceeded();
        else
            brGooglePlayNotifyAuthenticateFailed();
    }

    @Override
    public void onConnected(Bundle bundle) 
    {
        // Calls back into the authentication path, which now sees a connected client and starts
        // the token fetch.
        authenticateNextClient();
    }

    @Override
    public void onConnectionSuspended(int cause) 
    {
        // Drops the cached token; a new one is fetched only the next time authenticateNextClient
        // runs while connected.
        m_token = null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) 
    {
        m_marshmallowDontWait.set( true);

        // The flag set by the last authenticate call decides whether the user sees UI or native
        // code gets a failure callback.
        if (!m_silentAuthenticate) 
        {
            // Auth failed. Most likely will need to log in or out of the account 
            // associated with this device
            //
            try 
            {
                // Sign-in and resolution errors launch the system resolution activity, whose
                // result comes back as GOOGLE_PLUS_AUTH_RESOLVE_RESULT_CODE. Error codes other
                // than those handled here are neither resolved nor reported to native code.
                if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                    connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) 
                {
                    connectionResult.startResolutionForResult(m_parent.getM_applicationActivity(), GOOGLE_PLUS_AUTH_RESOLVE_RESULT_CODE);
                }
                else if (   connectionResult.getErrorCode() == ConnectionResult.SERVICE_MISSING
                         || connectionResult.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                         || connectionResult.getErrorCode() == ConnectionResult.SERVICE_DISABLED ) 
                {
                    // These errors will have their own error dialog which will enable loading and providing play services
                    //
                    final int errorCode = connectionResult.getErrorCode();

                    m_parent.getM_applicationActivity().runOnUiThread(new Runnable() 
                    {
                        public void run() 
                        {
                            Dialog dialog = GooglePlayServicesUtil.getErrorDialog( errorCode, 
                                                                                   m_parent.getM_applicationActivity(),
                                                                                   GOOGLE_PLAY_SERVICE_ERROR_REQUEST_CODE);
                            dialog.show();
                        }
                    });
                }
            } 
            catch (IntentSender.SendIntentException e) 
            {
                // The intent was canceled before it was sent.
                e.printStackTrace();
            }
        } 
        else 
        {
            // Silent authentication: report the failure to native code
            brGooglePlayNotifyAuthenticateFailed();
        }        
    }
    
    /**
     * Returns true when the result belongs to this manager, so the caller can stop dispatching it.
     * On RESULT_OK only the three request codes retry authentication; any other request code stays
     * unhandled. Results that are not OK are matched on the result code alone, whatever request
     * code started the activity.
     */
    public boolean onActivityResult(Activity sourceActivity, int requestCode, int resultCode, Intent data) 
    {
        boolean handled = false;
        if (resultCode == Activity.RESULT_OK) 
        {
            if (requestCode == GOOGLE_PLUS_AUTH_RESOLVE_RESULT_CODE) 
            {
                authenticateNextClient();
                handled = true;
            }
            else if (requestCode == GOOGLE_PLAY_SERVICE_ERROR_REQUEST_CODE)
            {
                authenticateNextClient();
                handled = true;
            }
            else if (requestCode == GOOGLE_PLUS_RECOVER_FROM_AUTH_EXCEPTION_RESULT_CODE)
            {
                authenticateNextClient();
                handled = true;
            }
        } 
        else if (resultCode == 10002 || resultCode == 10006)
        {
            // Games activity result codes reported as a network error
            m_parent.getM_applicationActivity().runOnUiThread(new Runnable() 
            {
                public void run() 
                {
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog( ConnectionResult.NETWORK_ERROR, 
                                                                           m_parent.getM_applicationActivity(),
                                                                           GOOGLE_PLAY_SERVICE_ERROR_REQUEST_CODE);
                    dialog.show();
                }
            });
            handled = true;
        }
        else if (   resultCode == 10003 
                 || resultCode == 10001 ) 
        {
            // The result code itself is passed to the dialog as its error code.
            final int errorCode = resultCode;
            m_parent.getM_applicationActivity().runOnUiThread(new Runnable() 
            {
                public void run() 
                {
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog( errorCode,
                                                                           m_parent.getM_applicationActivity(),
                                                                           GOOGLE_PLAY_SERVICE_ERROR_REQUEST_CODE);
                    // Null when the code is not a connection error, as these games codes are not.
                    if (dialog != null)
                        dialog.show();
                }
            });
            handled = true;
        }
        return handled;
    }

    @Override
    public void onResult(People.LoadPeopleResult peopleData) 
    {
        // Appends one page of visible people to m_friendsList. If there is another page it
        // requests that page with this object as the callback again, so the loop ends on the last
        // page, where success is notified once. A failing page notifies failure and leaves the
        // earlier pages in the list.
        if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) 
        {
            PersonBuffer friendsBuffer = peopleData.getPersonBuffer();
            try 
            {
                for (Person friend : friendsBuffer) 
                {
                    m_friendsList.add(new brGooglePlayFriendDetails( friend.getDisplayName(),
                                                                     friend.getId()                     ));
                }
                // Requiring a non-empty page also ends the loop when a next-page token comes back
                // with zero people.
                if (peopleData.getNextPageToken() != null && friendsBuffer.getCount() > 0) 
                {
                    // Keep loading friends until all friends have been loaded and 
                    // added to the friends list.
                    Plus.PeopleApi.loadVisible(m_googleApiClient, peopleData.getNextPageToken()).setResultCallback(this);
                }
                else
                {
                    brGooglePlayNotifyGetFriendsSucceeded();
                }
            } 
            finally 
            {
                // The buffer is closed on every path, including when an exception leaves the loop,
                // to release its data.
                friendsBuffer.close();
            }
        }
        else
        {
            brGooglePlayNotifyGetFriendsFailed();
        }
    }

    // == Methods called from the JNI layer to implement ===========================================
    // =============================================================================================
    
    // === Logged in user properties ===
    
    public String getUserId()
    {
        // Reads the signed-in user's profile from the connected client; null, like getToken before
        // sign-in, when the profile is unavailable or the client is not connected.
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(m_googleApiClient);
        return currentPerson != null ? currentPerson.getId() : null;
    }
    
    public String getToken()
    {
        return m_token;
    }
    
    // === Account control ===
    
    public boolean isAuthenticated()
    {
        return m_googleApiClient.isConnected();
    }
    
    // === Friend List management ===
    
    public void getFriendsList()
    {
        // Clear any cached friends list.
        m_friendsList.clear();
        
        // Start loop to retrieve current friends list.
        Plus.PeopleApi.loadVisible(m_googleApiClient, null).setResultCallback(this);
    }
    
    /**
     * Only meaningful after beginFriendsListIterator or nextFriend returned true.
     */
    public String getCurrentFriendDisplayName()
    {
        return m_currentFriend.m_displayName;
    }
    
    public String getCurrentFriendIdentifier()
    {
        return m_currentFriend.m_identifier;
    }
    
    /**
     * Restarts from the first friend and returns whether there is one; on an empty list it returns
     * false and leaves m_currentFriend null.
     */
    public boolean beginFriendsListIterator()
    {
        m_friendsIterator = m_friendsList.iterator();
        
        m_currentFriend = null;
        
        if (m_friendsIterator.hasNext())
        {
            m_currentFriend = m_friendsIterator.next();
        }
                                  
        return (m_currentFriend != null);
    }
    
    /**
     * At the end of the list it returns false and leaves m_currentFriend on the last entry.
     * Example: with two friends, begin returns true (first), nextFriend returns true (second),
     * then false.
     */
    public boolean nextFriend()
    {
        boolean result = false;
        
        if (m_friendsIterator.hasNext())
        {
            m_currentFriend = m_friendsIterator.next();
            result = true;
        }
        
        return result;
    }
    
    // === Achievements === 
    
    public void unlockGooglePlayAchievement(String achievementIdentifier)
    {
        // Unlock requests made while not connected are dropped without any callback.
        if ( m_googleApiClient.isConnected() )
        {
            Games.Achievements.unlock(m_googleApiClient, achievementIdentifier);
        }
    }
    
    public void showGooglePlayAchievements()
    {
        if ( m_googleApiClient.isConnected() )
        {
            // Request code 0 matches none of this class's codes, so when this screen closes only
            // the result-code-based error branches of onActivityResult can react.
            m_parent.getM_applicationActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(m_googleApiClient), 0);
        }
    }
}
