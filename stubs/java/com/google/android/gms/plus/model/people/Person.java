/*
 * Person, Name and Image are classes here; in Play services they are interfaces.
 */
package com.google.android.gms.plus.model.people;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play services' Google+ person: the run's Google user, read from the stubs.google.*
 * settings (see GoogleApiClient).
 */
public class Person {
	public static final class Gender {
		public static final int MALE = 0;
		public static final int FEMALE = 1;
		public static final int OTHER = 2;
	}

	public String getId() {
		return GoogleApiClient.profile("id");
	}

	public Name getName() {
		return new Name();
	}

	public Image getImage() {
		return new Image();
	}

	public String getBirthday() {
		return GoogleApiClient.profile("birthday");
	}

	public int getGender() {
		String gender = GoogleApiClient.profile("gender");
		if ("female".equalsIgnoreCase(gender))
			return Gender.FEMALE;
		return "male".equalsIgnoreCase(gender) ? Gender.MALE : Gender.OTHER;
	}

	public static class Name {
		public String getGivenName() {
			return GoogleApiClient.profile("given_name");
		}

		public String getFamilyName() {
			return GoogleApiClient.profile("family_name");
		}
	}

	public static class Image {
		public String getUrl() {
			return GoogleApiClient.profile("image");
		}
	}
}
