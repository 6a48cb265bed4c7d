/*
 * Validates a QPon code through QPonHelper when created, lists the rewards the server returns, and
 * redeems them with the characters picked in the adapter. Server replies arrive as EventBus events
 * and are told apart by request status. A validate reply either fills the list or closes the
 * screen through an error or maintenance dialog, and a redeem reply either switches to the success
 * view or reports failure. Every reply updates views through runOnUiThread, and either redeem
 * reply hides the progress dialog shown on the redeem tap.
 */
package com.valrabex.chat.alpha.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.adapter.ListRedeemQPonAdapter;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.helper.QPonHelper;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.view.NoScrollListView;
import com.calmevio.qeon.packet.QeonQPonStanza;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class QPonRedeemListActivity extends QeonChatActivity {

	NoScrollListView listRedeemQPon;
	TextView txtSuccess, txtInfo, txtYouWillGet;
	Button btnRedeem;
	LinearLayout frameSuccess;
	/**
	 * First item of the validate reply; its name becomes the reward label.
	 */
	QeonQPonStanza.Item qpon;
	/**
	 * Starts empty so the adapter can be built before the validate reply, then is replaced by that
	 * item's rewards.
	 */
	ArrayList<QeonQPonStanza.Item.Reward> items = new ArrayList<>();
	ListRedeemQPonAdapter adapter;
	/**
	 * This activity, held as a QeonChatActivity to call showProgressDialog and hideProgressDialog.
	 */
	QeonChatActivity context;

	public void onEvent(Object obj) {
		// Any String posted to EventBus is shown as a snackbar; EventBus calls onEvent on the
		// posting thread, hence runOnUiThread.
		if (obj instanceof String) {
			final String status = (String) obj;
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					QeonUtils.showSnackbar(status, QPonRedeemListActivity.this, false);
				}
			});
		}
		if (obj instanceof QeonQPonStanza) {
			final QeonQPonStanza packet = (QeonQPonStanza) obj;

			// One handler receives both validate and redeem replies, so the request status picks
			// the branch; any other status is ignored.
			if (packet.getRequestStatus().equalsIgnoreCase(QeonUtils.REQUEST_STATUS_QPON_VALIDATE)) {
				if (packet.getError() != null) {
					QPonRedeemListActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showAlertDialog("Failed", "Code QPon yang anda masukkan salah", "Ok", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									finish();
								}
							}, null, null);
						}
					});
				} else if (packet.getCode() != null && packet.getCode().equalsIgnoreCase("503")) {
					// A reply code of "503" shows the maintenance text, and Ok closes the screen.
					QPonRedeemListActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showQponDialog(getResources().getString(R.string.GlossTextQPonMaintenance),
									getResources().getString(R.string.GlossPopUpOk), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											finish();
										}
									}, null, null);
						}
					});
				} else {
					this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// An empty list leaves the label and list unchanged; only the first
							// item is shown, and its rewards reach the adapter only when not null.
							if (!packet.getListQPon().isEmpty()) {
								qpon = packet.getListQPon().get(0);
								items = qpon.getRewards();
								txtSuccess.setText(qpon.getName());
								if (items != null) {
									adapter.setRewards(items);
									adapter.notifyDataSetChanged();
								}
							}
						}
					});
				}
			} else if (packet.getRequestStatus().equalsIgnoreCase(QeonUtils.REQUEST_STATUS_QPON_REDEEM)) {
				
				// A successful redeem reply shows the result; an error reply closes the wait dialog and says so.
				if (packet.getError() == null) {
					this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							QeonChatApplication.getInstance().trackEvent("Qpon Redeem", "Qpon Redeem Success", "Qpon Redeem Activity");
							// The success frame takes the place of the reward label, and the
							// adapter is redrawn with setSuccessView(true).
							frameSuccess.setVisibility(View.VISIBLE);
							txtSuccess.setVisibility(View.GONE);
							btnRedeem.setText("Ok");
							adapter.setSuccessView(true);
							adapter.notifyDataSetChanged();

							txtYouWillGet.setText(getResources().getString(R.string.GlossFinishGetRedeemQpon));
							txtInfo.setText(getResources().getString(R.string.GlossFinishInfoRedeemQpon));
							// Replaces the redeem listener, so after success a tap calls
							// GetQponHistory with an empty argument and closes instead of
							// redeeming again.
							btnRedeem.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									QPonHelper.GetQponHistory("");
									finish();
								}
							});
							context.hideProgressDialog();
						}
					});
				} else {
					this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							context.hideProgressDialog();
							Toast.makeText(context, "Redeem QPon failed", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_qpon_itemlist_layout);
		Appsflyer("QPonRedeemListActivity");

		EventBus.getDefault().register(this);
		
		LinearLayout backgroundHeader = (LinearLayout) findViewById(R.id.header_layout);
		if (Build.VERSION.SDK_INT < 16){
			backgroundHeader.setBackgroundDrawable(QPocketThemeElementsList.get(this).getBackground_coverqash());
		}else{
			backgroundHeader.setBackground(QPocketThemeElementsList.get(this).getBackground_coverqash());
		}

		// set title
		getSupportActionBar().setTitle(getResources().getString(R.string.GlossTitleRedeemQpon));

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		context = this;
		listRedeemQPon = (NoScrollListView) findViewById(R.id.listItem);
		txtSuccess = (TextView) findViewById(R.id.txtRewardLabel);
		btnRedeem = (Button) findViewById(R.id.btnRedeem);
		frameSuccess = (LinearLayout) findViewById(R.id.frameSuccess);
		txtInfo = (TextView) findViewById(R.id.txtinfo);
		txtYouWillGet = (TextView) findViewById(R.id.txtYouWillGet);

		final String qpon_code = getIntent().getExtras().getString("qpon_code");

		QPonHelper.qponValidate(qpon_code);

		adapter = new ListRedeemQPonAdapter(items, this);
		listRedeemQPon.setAdapter(adapter);

		// redeem button handling
		btnRedeem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example a map {a=x, b=} is rejected because one value is empty, {a=x, b=y}
				// passes, and any map holding the key "false" passes whatever its values.
				boolean isValid = false;
				ArrayList<QeonQPonStanza.Item.Reward> rewards = adapter.getRewards();
				HashMap<String, String> mapReward = adapter.getCharacter_map();

				// every reward needs a chosen character unless the map is flagged "false"
				if (!mapReward.containsKey("false")){
					if (!mapReward.containsValue("")) {
						isValid = true;
					} else {
						isValid = false;
					}
				}
				if (mapReward.containsKey("false")) {
					isValid = true;
				}

				if (isValid) {
					// Sends the code from the intent with the chosen characters and the rewards;
					// the answer comes back to onEvent as a redeem reply.
					QPonHelper.qponRedeem(adapter.getCharacter_map(), rewards, qpon_code);
					context.showProgressDialog(QPonRedeemListActivity.this, getResources().getString(R.string.GlossPopupPleaseWait), false, 30000, null);
				} else {
					Toast.makeText(context, "Please choose your character", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics tracks when the screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
