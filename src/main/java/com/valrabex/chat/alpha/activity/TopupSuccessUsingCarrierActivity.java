/*
 * Confirmation screen for a top-up made through a mobile carrier. It shows the phone number,
 * carrier name, nominal amount and instructions, all taken from string extras of the launching
 * intent. The instruction text is rendered as HTML. An AppsFlyer success event is sent once per
 * onCreate. Both the Done button and the Home button finish the activity.
 */
package com.valrabex.chat.alpha.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

import java.util.HashMap;
import java.util.Map;

public class TopupSuccessUsingCarrierActivity extends QeonChatActivity {
	TextView txtPhoneNumber,txtCarrier,txtNominal,txtInstruction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first, because the header background and the text views are looked up
		// from it.
		setContentView(R.layout.topupsuccess_via_pulsa);
		
		AppsFlyerLib.getInstance().sendDeepLinkData(this);
		
		Map<String, Object> eventValue = new HashMap<String, Object> ();
		eventValue.put("af_param_1", "Topup_with_carrier_success");
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "Topup_with_carrier_success",eventValue);
		
		LinearLayout backgroundHeader = (LinearLayout)findViewById(R.id.header_layout);

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// setBackgroundDrawable is used below Jelly Bean because setBackground is missing on
			// those versions.
			backgroundHeader.setBackgroundDrawable(QPocketThemeElementsList.get(this).getBackground_coverqash());
		} else {
			backgroundHeader.setBackground(QPocketThemeElementsList.get(this).getBackground_coverqash());
		}
		getSupportActionBar().setTitle(getResources().getString(R.string.GlossGeneralTopUp));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		txtPhoneNumber = (TextView)findViewById(R.id.txtPhoneNumber);
		txtCarrier = (TextView)findViewById(R.id.txtCarrierName);
		txtNominal = (TextView)findViewById(R.id.txtNominal);
		txtInstruction = (TextView)findViewById(R.id.instruction);
		Button btndone = (Button)findViewById(R.id.btnDone);
		
		btndone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}});

		// The phone number, carrier and nominal values are shown exactly as sent; no parsing or
		// formatting is applied.
		txtPhoneNumber.setText(getIntent().getExtras().getString("phonenumber"));
		txtCarrier.setText(getIntent().getExtras().getString("carrier"));
		txtNominal.setText(getIntent().getExtras().getString("nominal"));
		// Html.fromHtml turns markup in the instruction extra into styled text, so the sender can
		// bold or break lines in it.
		txtInstruction.setText(Html.fromHtml(getIntent().getExtras().getString("instruction")));
		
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
			// Home finishes the screen just like the Done button; super.onOptionsItemSelected is
			// still called after the break.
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
