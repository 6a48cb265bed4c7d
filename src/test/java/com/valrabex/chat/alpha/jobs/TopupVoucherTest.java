/*
 * Opens voucher top-up from the Qash section and enters a 25-digit code, which the field shows in
 * dash-separated groups of five. Submitting must show a success screen with the balance before,
 * the amount added, and the new total.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.TopupActivity;
import com.valrabex.chat.alpha.activity.TopupSuccessActivity;

import org.junit.Test;

/** Top-up by voucher: the balance rises and the success screen shows before and after. */
public class TopupVoucherTest extends QPonLapakJob {

	/**
	 * Shared with TopupLockTest; works on any QPonLapakJob by calling its section, main and host.
	 */
	static TopupActivity voucherScreen(QPonLapakJob t) throws Exception {
		t.section("Qash");
		click(t.main, R.id.btnVoucher);
		return t.host.waitForScreen(TopupActivity.class, 5000);
	}

	@Test
	public void aVoucherRaisesTheBalance() throws Exception {
		TopupActivity topup = voucherScreen(this);
		type((EditText) topup.findViewById(R.id.etTopup), "1111122222333334444455555");
		assertEquals("11111-22222-33333-44444-55555", text(topup, R.id.etTopup));
		click(topup, R.id.btnTopup);
		TopupSuccessActivity done = host.waitForScreen(TopupSuccessActivity.class, 10000);
		// The balance starts at 0, so the 10.000 added and the new total are equal.
		assertEquals("0", text(done, R.id.txtPrevQash));
		assertEquals("10.000", text(done, R.id.txtAddedQash));
		assertEquals("10.000", text(done, R.id.txtQash));
	}
}
