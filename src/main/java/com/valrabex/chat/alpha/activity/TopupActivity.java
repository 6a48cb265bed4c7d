/*
 * Redeems a voucher code for qash balance and enforces a one-hour lockout after repeated failures.
 * Once the code, with spaces and dashes removed, reaches 25 characters, topup() puts the screen
 * into a processing state and sends it through TopupHelper. The reply arrives on the EventBus as a
 * QeonTopupStanza. On an error, the failure count goes up, and the fifth failure stores the
 * current time under "pref_banned_timestamp" in the shared preferences. refreshScreen reads that
 * time to disable the button and show the minutes left, and re-checks on a 30-second Timer. On
 * success, the owner's stored balance is updated and the success view is opened.
 */
package com.valrabex.chat.alpha.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.helper.TopupHelper;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.view.QPocketThemeRedButton;
import com.valrabex.chat.alpha.view.TopupEditText;
import com.calmevio.qeon.packet.QeonTopupStanza;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.IQ;

public class TopupActivity extends QeonChatActivity {
	TopupEditText etTopup;
	TextView txtWarning, txtQash;
	QPocketThemeRedButton btnTopup;
	ProgressBar loadingTopup;
	Context context;
	int failedcount;
	SharedPreferences sf;
	boolean isBanned = false;
	Timer timer;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The failure count resets on every resume, so the five failures that trigger the lockout
		// must all happen within one visible session.
		failedcount = 0;
		if(etTopup != null)
		{
			etTopup.setText("");
		}
		// This relies on onCreate having already assigned sf, which is always true because
		// onResume follows onCreate.
		refreshScreen();
	}

	public void onEvent(Object event){
		if(event instanceof QeonTopupStanza){
			final QeonTopupStanza packet = (QeonTopupStanza)event;
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					// On an error reply the button and warning are restored from the processing
					// state set in topup().
					if(packet.getType() == IQ.Type.error){
						loadingTopup.setVisibility(View.GONE);
						btnTopup.setText(getResources().getString(R.string.GlossButtonTopUp));
						btnTopup.setTextColor(Color.parseColor("#ffffff"));
						btnTopup.setEnabled(true);
						txtWarning.setVisibility(View.VISIBLE);
						failedcount += 1;
						// The fifth failure records now as the start of the ban; refreshScreen
						// then finds it within the hour and disables the button.
						if(failedcount >= 5)
						{
							long prevEventTime = System.currentTimeMillis();
							sf.edit().putLong("pref_banned_timestamp", prevEventTime).commit();
							refreshScreen();
						}
						else
						{
							txtWarning.setText(getResources().getString(R.string.GlossTextErrorMessage));
						}
					}else{
						
						String current_qash = packet.getCurrent_qash();
						String added_qash = packet.getQash();
						// The previous balance is derived rather than sent: current "15000" and
						// added "5000" give "10000". Both values must be integer strings.
						String prev_qash = String.valueOf(Integer.parseInt(current_qash) - Integer.parseInt(added_qash));
						
						// The new balance is persisted to the owner profile, so onCreate shows it
						// the next time this screen opens.
						UserEntity user = UserEntityManager.get(context).getOwnerProfile();
						user.setUser_qash(current_qash);
						UserEntityManager.get(context).insertOrReplaceUser(user);
						
						if(current_qash != null && !current_qash.equals("")){
							txtQash.setText(QeonUtils.stringPriceWithDot(Long.parseLong(current_qash)));
						}else
							txtQash.setText("0");

						toTopupSuccessView(current_qash,prev_qash,added_qash);
						
						loadingTopup.setVisibility(View.GONE);
						btnTopup.setText(getResources().getString(R.string.GlossButtonTopUp));
						btnTopup.setTextColor(Color.parseColor("#ffffff"));
						btnTopup.setEnabled(true);
						txtWarning.setVisibility(View.VISIBLE);
					}
				}
				
			});
			
		}
	}

	private void refreshScreen()
	{
		// A stored time of 0 means no ban is recorded. Math.abs makes the check depend only on the
		// distance between the two times, whichever is later.
		long currentTime = System.currentTimeMillis();
		long prevTime = sf.getLong("pref_banned_timestamp", 0);		
		if((Math.abs(currentTime - prevTime) < (1000 * 60 * 60)) && (prevTime != 0)) //60 minutes
		{
			// Minutes left = 60 minus whole minutes elapsed, truncated; 1,530,000 ms elapsed is 25
			// minutes, so 35 is shown.
			long banned = 60 - (Math.abs(currentTime - prevTime)/(1000 * 60)); // 60s / 1min
			txtWarning.setText(String.format(getResources().getString(R.string.GlossTextErrorMessageBan), banned));
			btnTopup.setTextColor(Color.parseColor("#ffffff"));
			btnTopup.setEnabled(false);
			isBanned = true;
			// While the ban lasts, each check schedules the next check 30 seconds later. The
			// countdown text therefore refreshes until the hour passes and the else branch runs.
			timer = new Timer();
			timer.schedule(new TimerTask(){

				@Override
				public void run() {
					if(context != null)
					{
						// The TimerTask runs on the Timer's own thread, so the view updates are
						// posted back to the UI thread.
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								// Re-check whether the ban has expired
								refreshScreen();
							}});
					}
				}}, 30000 /*30sec*/);
		}
		else
		{
			sf.edit().putLong("pref_banned_timestamp", 0);
			// Outside a ban, the warning is cleared and the button stays disabled; the text
			// watcher enables it once a long enough code is entered.
			txtWarning.setText("");
			isBanned = false;
			btnTopup.setText(getResources().getString(R.string.GlossButtonTopUp));
			btnTopup.setTextColor(Color.parseColor("#ffffff"));
			btnTopup.setEnabled(false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topup_layout);

		AppsFlyerLib.getInstance().sendDeepLinkData(this);

		LinearLayout backgroundHeader = (LinearLayout)findViewById(R.id.header_layout);

		// View.setBackground exists only from Jelly Bean, so older devices use
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			backgroundHeader.setBackgroundDrawable(QPocketThemeElementsList.get(this).getBackground_coverqash());
		} else {
			backgroundHeader.setBackground(QPocketThemeElementsList.get(this).getBackground_coverqash());
		}

		EventBus.getDefault().register(this);

		getSupportActionBar().setTitle(getResources().getString(R.string.GlossGeneralTopUp));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ContactHelper.ping();
		
		context = this;
		failedcount = 0;

		etTopup = (TopupEditText)findViewById(R.id.etTopup);
		txtWarning = (TextView)findViewById(R.id.txtWarning);
		btnTopup = (QPocketThemeRedButton)findViewById(R.id.btnTopup);
		txtQash = (TextView)findViewById(R.id.txtQash);
		loadingTopup = (ProgressBar)findViewById(R.id.loadingTopup);
		loadingTopup.setVisibility(View.GONE);
		txtWarning.setText("");

		UserEntity user = UserEntityManager.get(context).getOwnerProfile();
		// A null or empty stored balance shows "0"; otherwise the value is parsed as a long and
		// formatted by stringPriceWithDot.
		if(user.getUser_qash() != null && !user.getUser_qash().equals("")){
			txtQash.setText(QeonUtils.stringPriceWithDot(Long.parseLong(user.getUser_qash())));
		}else
			txtQash.setText("0");

		etTopup.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Spaces and dashes are ignored when counting, so a code typed in dashed groups
				// counts only its 25 or more other characters.
				if(etTopup.getText().toString().replace(" ", "").replace("-", "").length() < 25){
					btnTopup.setText(getResources().getString(R.string.GlossButtonTopUp));
					btnTopup.setTextColor(Color.parseColor("#ffffff"));
					btnTopup.setEnabled(false);	
				}else if(loadingTopup.getVisibility() == View.GONE)
				{
					if(isBanned)
					{
						btnTopup.setEnabled(false);
					}
					else
					{
						btnTopup.setEnabled(true);
						btnTopup.setText(getResources().getString(R.string.GlossButtonTopUp));
						btnTopup.setTextColor(Color.parseColor("#ffffff"));
					}
				}
			}
		});
		
		// sf must be set before refreshScreen, which reads the ban timestamp from it.
		sf = this.getSharedPreferences("com.chat.hive.pref", MODE_PRIVATE);
		refreshScreen();
		
		btnTopup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				topup();
			}});

	}

	private int mod(int x, int y)
	{
	    int result = x % y;
	    if (result < 0)
	    {
	        result += y;
	    }
	    return result;
	}
	private void topup()
	{
		String input = etTopup.getText().toString().replace(" ", "").replace("-", "");
		// The length rule is checked again here because the same threshold decides whether the
		// request is sent.
		if(input.length() < 25){
			txtWarning.setText(getResources().getString(R.string.GlossTextErrorMessage));
		}else
		{
			txtWarning.setText("");
			// The processing state set here (spinner shown, button disabled, warning hidden) is
			// undone only by the QeonTopupStanza handler.
			loadingTopup.setVisibility(View.VISIBLE);
			btnTopup.setText(getResources().getString(R.string.GlossButtonProcessing));
			btnTopup.setTextColor(Color.parseColor("#ffffff"));
			btnTopup.setEnabled(false);
			txtWarning.setVisibility(View.GONE);

			Map<String, Object> eventValue = new HashMap<String, Object> ();
			eventValue.put("af_param_1", "Topup_with_voucher");
			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "Topup_with_voucher",eventValue);
			TopupHelper.topupQash(input);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancelling the timer stops a pending ban re-check from firing after the activity is
		// gone.
		if(this.timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			    Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etTopup.getWindowToken(), 0);
		
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
		} else {
			NavUtils.navigateUpTo(this, upIntent);
		}
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home simply finishes this screen, while Back navigates to the parent activity.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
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
