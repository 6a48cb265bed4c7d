package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Play services' Google+ people API (see GoogleApiClient): the current person is the
 * run's Google user while the client is connected; the stand-in user has no visible circles.
 */
public class People {
	public interface LoadPeopleResult {
	}

	public Person getCurrentPerson(GoogleApiClient client) {
		return client.getAccountName() == null ? null : new Person();
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
		});
	}
}
