/*
 * Tests the shake-to-win coupon flow. It opens the shake screen, feeds accelerometer events to it,
 * checks the won coupon's detail screen and web view, then opens the screen again. On that second
 * visit it checks that another shake starts nothing new.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.GetQPonActivity;
import com.valrabex.chat.alpha.activity.QPonImageDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

/** QPon by shake (Qacha): check, shake, the won coupon's detail and code. */
public class QachaShakeTest extends QPonLapakJob {

	/** Shakes the device: accelerometer readings well beyond gravity, a few ms apart. */
	static void shake() throws Exception {
		// Events go through Robolectric's shadow of the application's sensor manager, so only
		// listeners registered there receive them.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Eight readings alternate the x axis between +25 and -25, about 2.5 times gravity each
		// way. Each has a fresh nanoTime timestamp, and a 5 ms sleep keeps successive events apart
		// in time.
		for (int i = 0; i < 8; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
					new float[] { i % 2 == 0 ? 25f : -25f, 3f, 9.8f }).setTimestamp(System.nanoTime()).build());
			Thread.sleep(5);
		}
	}

	@Test
	public void aShakeWinsACouponWhoseCodeIsShownAndASecondCheckFindsItUsed() throws Exception {
		section("QPlay");
		click(main, R.id.btnQpon);
		GetQPonActivity get = host.waitForScreen(GetQPonActivity.class, 10000);
		// A hidden title marks a first visit with a shake still available. The second visit below
		// expects the title visible, with the used-up text.
		assertEquals(View.GONE, get.findViewById(R.id.txtTitle).getVisibility());
		shake();
		QPonImageDetailActivity detail = host.waitForScreen(QPonImageDetailActivity.class, 15000);
		String code = detail.getIntent().getStringExtra("code");
		assertTrue(code, code.startsWith("QPON"));
		assertEquals(detail.getString(R.string.GlossFinishWinQpon), text(detail, R.id.txtTitle));
		click(detail, R.id.btnViewQPon);
		assertEquals(detail.getString(R.string.GlossViewQponCode), text(detail, R.id.txtTitle));
		assertEquals("Valid until " + new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(4102444800000L)),
				text(detail, R.id.txtDescription));
		WebView web = (WebView) detail.findViewById(R.id.wvQpon);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The web view must have loaded a URL carrying the won code as a code= parameter. The URL
		// doubles as the failure message.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("code=" + code));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnRedeem).getVisibility());

		// "redeem later" closes the detail; back leaves the shake screen for its parent
		click(detail, R.id.btnViewQPon);
		// A second click on btnViewQPon closes the detail. Waiting on host.top() confirms the
		// shake screen is back on top before back is pressed.
		host.waitFor("the detail closed", 5000, () -> host.top() == get);
		get.onBackPressed();

		// a second check the same day: the shake is used up
		click(main, R.id.btnQpon);
		// The check against get makes sure a new shake screen opened, not the old instance still
		// on top.
		host.waitFor("a second shake screen", 10000, () -> host.top() instanceof GetQPonActivity && host.top() != get);
		GetQPonActivity again = (GetQPonActivity) host.top();
		assertNotSame(get, again);
		assertEquals(View.VISIBLE, again.findViewById(R.id.txtTitle).getVisibility());
		assertEquals(again.getString(R.string.GlossShakedQpon), text(again, R.id.txtTitle));
		shake();
		// With the shake used up, no new screen may open, so the second shake screen must stay on
		// top.
		host.turn();
		assertTrue(host.top() == again);
	}
}
