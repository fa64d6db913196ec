/*
 * Stand-in for Google+ in Google Play services (not served by any registry here): the signed-in
 * person, and the people visible to them, an in-memory list that a test or the start fills,
 * loaded in pages.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

public class People {

    public static final class LoadPeopleResult {

        private final Status status;
        private final PersonBuffer personBuffer;
        private final String nextPageToken;

        public LoadPeopleResult(Status status, PersonBuffer personBuffer, String nextPageToken) {
            this.status = status;
            this.personBuffer = personBuffer;
            this.nextPageToken = nextPageToken;
        }

        public Status getStatus() {
            return status;
        }

        public PersonBuffer getPersonBuffer() {
            return personBuffer;
        }

        public String getNextPageToken() {
            return nextPageToken;
        }
    }

    static final int PAGE_SIZE = 2;

    public final List<Person> visiblePeople = new ArrayList<Person>();

    /** Null while the client is not connected. */
    public Person getCurrentPerson(GoogleApiClient client) {
        String account = client.getAccountName();
        if (account == null) {
            return null;
        }
        return new Person(Integer.toHexString(account.hashCode()), account);
    }

    /**
     * A null token asks for the first page; a page's token names the index the next one starts at.
     * A client that is not connected gets SIGN_IN_REQUIRED.
     */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        if (!client.isConnected()) {
            return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED), null, null));
        }
        int from = pageToken == null ? 0 : Integer.parseInt(pageToken);
        int to = Math.min(from + PAGE_SIZE, visiblePeople.size());
        String nextPageToken = to < visiblePeople.size() ? Integer.toString(to) : null;
        PersonBuffer page = new PersonBuffer(new ArrayList<Person>(visiblePeople.subList(from, to)));
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new Status(CommonStatusCodes.SUCCESS), page, nextPageToken));
    }
}
