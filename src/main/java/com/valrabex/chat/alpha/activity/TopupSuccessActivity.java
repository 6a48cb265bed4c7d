/*
 * Shows the result of a voucher top-up: the new balance, the balance before, and the amount added.
 * Each amount is read from the launching intent's string extras "currentqash", "prevqash" and
 * "addedqash". Each is parsed as a long and formatted with stringPriceWithDot, so all three extras
 * must be present and numeric. An AppsFlyer success event is sent in onCreate, and Home closes the
 * screen.
 */
package com.valrabex.chat.alpha.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;

import java.util.HashMap;
import java.util.Map;

public class TopupSuccessActivity extends QeonChatActivity {
	TextView txtCurrent,txtPrev,txtAdded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.topup_success_layout);
		
		// Because this is in onCreate, the event is sent again whenever the activity is
		// re-created, for example after a rotation.
		Map<String, Object> eventValue = new HashMap<String, Object> ();
		eventValue.put("af_param_1", "Topup_with_voucher_success");
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "Topup_with_voucher_success",eventValue);
		
		
		LinearLayout backgroundHeader = (LinearLayout)findViewById(R.id.header_layout);

		// setBackground is only available from Jelly Bean, so older devices use
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			backgroundHeader.setBackgroundDrawable(QPocketThemeElementsList.get(this).getBackground_coverqash());
		} else {
			backgroundHeader.setBackground(QPocketThemeElementsList.get(this).getBackground_coverqash());
		}
		txtCurrent = (TextView)findViewById(R.id.txtQash);
		txtPrev = (TextView)findViewById(R.id.txtPrevQash);
		txtAdded = (TextView)findViewById(R.id.txtAddedQash);
		// Long.parseLong throws on a missing or non-numeric extra, so the sender must always
		// supply all three amounts as digit strings.
		txtCurrent.setText(QeonUtils.stringPriceWithDot(Long.parseLong(getIntent().getExtras().getString("currentqash"))));
		txtPrev.setText(QeonUtils.stringPriceWithDot(Long.parseLong(getIntent().getExtras().getString("prevqash"))));
		txtAdded.setText(QeonUtils.stringPriceWithDot(Long.parseLong(getIntent().getExtras().getString("addedqash"))));
		
		getSupportActionBar().setTitle(getResources().getString(R.string.GlossGeneralTopUp));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home finishes the screen; super.onOptionsItemSelected still runs afterwards because
			// the switch only breaks.
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
