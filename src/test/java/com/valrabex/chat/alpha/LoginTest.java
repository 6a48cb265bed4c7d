/*
 * Drives one login through Host and Session against the stub servers, then checks the state it
 * leaves behind: the chat connection, the owner row in the database, and the four reference
 * tables.
 */
package com.valrabex.chat.alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;

import com.valrabex.chat.alpha.daomanager.CityEntityManager;
import com.valrabex.chat.alpha.daomanager.GameEntityManager;
import com.valrabex.chat.alpha.daomanager.ProvinceEntityManager;
import com.valrabex.chat.alpha.daomanager.StampCategoryEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The startup screen's Facebook login: the chat login, the key presence, and what it fetches
	 * (own profile, provinces, cities, stamps, games) in the database before MainActivity opens.
	 */
	@Test
	public void facebookLoginReachesMain() throws Exception {
		// The permission is granted before the host starts, so the whole login path runs with
		// READ_PHONE_STATE already held.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Host host = Host.start();
		// loginCarol returns only once MainActivity is on top, so the connection check below runs
		// after the login.
		Session.loginCarol(host);
		assertTrue(Session.connected());
		Context ctx = RuntimeEnvironment.getApplication();
		// The stored owner profile must carry the qeonid carol.
		assertEquals("carol", UserEntityManager.get(ctx).getOwnerProfile().getQeonid());
		// These tables can fill after MainActivity opens, so the host keeps turning for up to 10 s
		// until all four are non-empty.
		host.waitFor("provinces, cities, stamps and games", 10000, () -> !ProvinceEntityManager.get(ctx).getAllProvinces().isEmpty()
				&& !CityEntityManager.get(ctx).getAllCity().isEmpty()
				&& !StampCategoryEntityManager.get(ctx).getAllStampCategory().isEmpty()
				&& !GameEntityManager.get(ctx).getAllGames().isEmpty());
	}
}
