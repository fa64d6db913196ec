/*
 * Stand-in for Google+ in Google Play services (not served by any registry here): one page of
 * people, released by close.
 */
package com.google.android.gms.plus.model.people;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PersonBuffer implements Iterable<Person> {

    private List<Person> people;

    public PersonBuffer(List<Person> people) {
        this.people = people;
    }

    public int getCount() {
        return people.size();
    }

    public Iterator<Person> iterator() {
        return people.iterator();
    }

    public void close() {
        people = Collections.emptyList();
    }
}
