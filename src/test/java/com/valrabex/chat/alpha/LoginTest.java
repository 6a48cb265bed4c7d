package com.valrabex.chat.alpha;

import static org.junit.Assert.assertTrue;

import com.valrabex.chat.alpha.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import android.Manifest;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void facebookLoginReachesMain() throws Exception {
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity main = Session.loginCarol(Host.start());
		System.out.println("== MainActivity\n" + Host.screen(main));
		assertTrue(Session.connected());
	}
}
