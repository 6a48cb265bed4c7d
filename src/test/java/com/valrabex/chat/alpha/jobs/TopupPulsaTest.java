/*
 * Opens phone-credit top-up from the Qash section, picks the carrier "Telco A" and the amount "Rp
 * 50.000" from dialogs, and enters a number. After submitting, the success screen must repeat
 * these values and give three numbered steps naming the number, the carrier and the amount.
 */
package com.valrabex.chat.alpha.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.TopupSuccessUsingCarrierActivity;
import com.valrabex.chat.alpha.activity.TopupUsingPulsaActivity;

import org.junit.Test;

/** Top-up by phone credit: carriers and denominations load; a request shows the carrier's steps. */
public class TopupPulsaTest extends QPonLapakJob {

	@Test
	public void aCarrierRequestShowsItsInstructions() throws Exception {
		section("Qash");
		click(main, R.id.btnPulsa);
		TopupUsingPulsaActivity pulsa = host.waitForScreen(TopupUsingPulsaActivity.class, 5000);
		// Each poll taps the carrier field again and passes once the dialog's adapter exists and
		// holds two carriers, so the list may load late.
		host.waitFor("the carriers", 10000, () -> {
			pulsa.findViewById(R.id.etcarrier).performClick();
			return dialog().getListView().getAdapter() != null && dialog().getListView().getAdapter().getCount() == 2;
		});
		choose("Telco A");
		pulsa.findViewById(R.id.etnominal).performClick();
		// The denomination dialog opens without a wait, so its two entries must already be there
		// once a carrier is chosen.
		assertEquals(2, dialog().getListView().getAdapter().getCount());
		choose("Rp 50.000");
		((EditText) pulsa.findViewById(R.id.phoneNumber)).setText("081234567890");
		click(pulsa, R.id.btnTopup);
		TopupSuccessUsingCarrierActivity done = host.waitForScreen(TopupSuccessUsingCarrierActivity.class, 10000);
		assertEquals("081234567890", text(done, R.id.txtPhoneNumber));
		assertEquals("Telco A", text(done, R.id.txtCarrierName));
		assertEquals("Rp 50.000", text(done, R.id.txtNominal));
		String steps = text(done, R.id.instruction);
		assertTrue(steps, steps.contains("1. Keep 081234567890 active"));
		// The amount appears in the steps as plain 50000, while the screen shows "Rp 50.000".
		assertTrue(steps, steps.contains("2. Reply YES to the SMS from Telco A to pay 50000"));
		assertTrue(steps, steps.contains("3. Qash is added once Telco A confirms the payment"));
	}
}
