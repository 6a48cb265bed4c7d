package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.MainActivity;
import com.valrabex.chat.alpha.activity.StartupActivity;
import com.valrabex.mobile.sdk.qmos.managers.QeonSDKManager;
import com.valrabex.mobile.sdk.qmos.preferences.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A user who signed in earlier and whose token has expired: "Log in" asks for the user's data, the
 * server answers 210, the SDK logs in again with a new token and the app reaches MainActivity
 * without a choice in the chooser; the new token then serves the user's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ReloginTest {
	private SdkFlow flow;

	@Before
	public void setUp() throws Exception {
		flow = new SdkFlow();
	}

	@After
	public void tearDown() throws Exception {
		flow.close();
	}

	@Test
	public void expiredTokenIsRenewedAndServesTheUsersData() throws Exception {
		StartupActivity start = flow.host.launch(StartupActivity.class);
		SdkFlow.server("tokenSeconds", 0);
		new QeonSDKManager().init(null, QeonSDKManager.Environment.LIVE, start.getPackageName())
				.loginWithEmailOrUsername(start, "alice", "secret1", new SdkFlow.Callback());
		flow.host.waitFor("the earlier login", 10000, () -> PrefUtils.getTokenAcess(start) != null);
		String expired = PrefUtils.getTokenAcess(start);
		assertEquals("210", SdkFlow.status(expired));
		SdkFlow.server("tokenSeconds", 3600);

		start.findViewById(R.id.txt_activity_startup_login).performClick();
		MainActivity main = flow.host.waitForScreen(MainActivity.class, 60000);
		assertNotEquals(expired, PrefUtils.getTokenAcess(main));

		SdkFlow.Callback data = new SdkFlow.Callback();
		new QeonSDKManager().init(null, QeonSDKManager.Environment.LIVE, main.getPackageName()).getUserQeon(main, data);
		flow.host.waitFor("the user's data", 10000, () -> data.bundle.get() != null);
		assertEquals("alice@example.test", data.bundle.get().getString("email"));
		assertEquals("Alice", data.bundle.get().getString("firstName"));
	}
}
