/*
 * Enters the same wrong 25-digit voucher five times. The first four refusals must show the plain
 * error, and the fifth shows the ban message with 60. After that, the top-up button stays disabled
 * even for a code that TopupVoucherTest accepts.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.TopupActivity;

import org.junit.Test;

/** Top-up by voucher: wrong codes are refused, and the fifth locks the form. */
public class TopupLockTest extends QPonLapakJob {

	@Test
	public void fiveWrongVouchersLockTheForm() throws Exception {
		TopupActivity topup = TopupVoucherTest.voucherScreen(this);
		EditText field = (EditText) topup.findViewById(R.id.etTopup);
		for (int i = 1; i <= 5; i++) {
			field.setText("");
			type(field, "9999988888777776666655555");
			click(topup, R.id.btnTopup);
			// The request is over once the loading view is GONE; only then is the warning read.
			host.waitFor("refusal " + i, 10000, () -> topup.findViewById(R.id.loadingTopup).getVisibility() == View.GONE);
			if (i < 5) assertEquals(topup.getString(R.string.GlossTextErrorMessage), text(topup, R.id.txtWarning));
		}
		// The ban text is the format string filled with 60L, so a change in the ban length changes
		// this expected text.
		assertEquals(String.format(topup.getString(R.string.GlossTextErrorMessageBan), 60L), text(topup, R.id.txtWarning));
		field.setText("");
		type(field, "1111122222333334444455555");
		assertFalse(topup.findViewById(R.id.btnTopup).isEnabled());
	}
}
