/*
 * Takes a 16-character QPon code, optionally prefilled from the "qpon_code" extra or pasted, and
 * passes it to toQPonRedeemList with spaces and dashes removed. After each edit a TextWatcher
 * recounts the stripped characters and enables the red redeem button only at 16 or more. On Xiaomi
 * devices a context menu with one Paste item calls doPaste, which merges the clipboard with the
 * field and regroups the result into dash-separated blocks of four. EventBus registration in
 * onCreate is undone in onDestroy.
 */
package com.valrabex.chat.alpha.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;
import com.valrabex.chat.alpha.view.QPocketThemeRedButton;
import com.valrabex.chat.alpha.view.RedeemCashEditText;
import com.calmevio.qeon.packet.QeonQPonStanza;

import de.greenrobot.event.EventBus;

public class QPonRedeemActivity extends QeonChatActivity {

	Context context;
	QPocketThemeRedButton btnRedeem;
	RedeemCashEditText etCode;
	ProgressBar loadingBar;
	/**
	 * Item id of the paste entry, matched again in onContextItemSelected.
	 */
	public static final int MENU_PASTE = Menu.FIRST;

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume so the button follows the current theme.
		btnRedeem.setThemeRedBackground(context);
	}

	public void onEvent(Object obj) {
		if (obj instanceof QeonQPonStanza) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_qpon_layout);
		Appsflyer("QPonRedemActivity");
		LinearLayout backgroundHeader = (LinearLayout) findViewById(R.id.header_layout);
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable with
		// the same theme drawable.
		if (Build.VERSION.SDK_INT < 16) {
			backgroundHeader.setBackgroundDrawable(QPocketThemeElementsList.get(this).getBackground_coverqash());
		} else {
			backgroundHeader.setBackground(QPocketThemeElementsList.get(this).getBackground_coverqash());
		}
		EventBus.getDefault().register(this);
		getSupportActionBar().setTitle(getResources().getString(R.string.GlossTitleRedeemQpon));

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		context = this;
		btnRedeem = (QPocketThemeRedButton) findViewById(R.id.btnRedeem);
		btnRedeem.setEnabled(false);
		etCode = (RedeemCashEditText) findViewById(R.id.qponCode);
		// offer a manual paste menu on Xiaomi devices
		if (Build.BRAND.equalsIgnoreCase("Xiaomi"))
			registerForContextMenu(etCode);

		btnRedeem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String input = etCode.getText().toString();
				// For example "ABCD-EFGH IJKL-MNOP" is sent as ABCDEFGHIJKLMNOP.
				input = input.replace(" ", "");
				input = input.replace("-", "");

				toQPonRedeemList(input);
				// Clearing the field fires afterTextChanged, which also resets the button label
				// and color.
				etCode.setText("");
				btnRedeem.setEnabled(false);
			}
		});

		String qpon_code = getIntent().getExtras().getString("qpon_code");

		// format the code as XXXX-XXXX-XXXX-XXXX
		if (qpon_code != null && !"".equalsIgnoreCase(qpon_code)) {
			// Only whole groups of four are copied, each but the fourth followed by a dash;
			// ABCDEFGHIJ gives ABCD-EFGH- without the trailing IJ, and anything past 16 characters
			// is not copied.
			String tempCode = "";
			if (qpon_code.length() > 3) {
				tempCode += qpon_code.substring(0, 4) + "-";
			}
			if (qpon_code.length() > 7) {
				tempCode += qpon_code.substring(4, 8) + "-";
			}
			if (qpon_code.length() > 11) {
				tempCode += qpon_code.substring(8, 12) + "-";
			}
			if (qpon_code.length() > 15) {
				tempCode += qpon_code.substring(12, 16);
			}

			etCode.append(tempCode);
		}

		etCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

				String code = etCode.getText().toString();
				code = code.replace(" ", "");
				code = code.replace("-", "");

				// Counts every character left after removing spaces and dashes; ABCD-EFGH-IJKL-MNO
				// leaves 15 and keeps the button disabled, while a full 16 enables it.
				if (code.length() < 16) {
					btnRedeem.setText(getResources().getString(R.string.GlossButtonRedeem));
					btnRedeem.setTextColor(Color.parseColor("#ffffff"));
					btnRedeem.setEnabled(false);
				} else {
					btnRedeem.setEnabled(true);

				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

	@Override
	public void onBackPressed() {
		// The parent comes from the parent activity declared for this activity in the manifest.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			// This activity is NOT part of this app's task, so create a new
			// task
			// when navigating up, with a synthesized back stack.
			TaskStackBuilder.create(this)
					// Add all of this activity's parents to the back stack
					.addNextIntentWithParentStack(upIntent)
					// Navigate up to the closest parent
					.startActivities();
		} else {
			// This activity is part of this app's task, so simply
			// navigate up to the logical parent activity.
			NavUtils.navigateUpTo(this, upIntent);
		}
		// Runs after the up navigation, so the default back handling also takes place.
		super.onBackPressed();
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

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		// Only the paste item is handled here; any other id goes to the superclass.
		case MENU_PASTE:
			doPaste();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Adds the single Paste item; etCode is the only view registered for this menu, and only
		// on Xiaomi.
		menu.add(0, MENU_PASTE, 0, "Paste");
	}

	/**
	 * Appends the clipboard text to what is already typed and regroups it. For example the field
	 * ABCD- and a clip of EFGHIJKLMNOP become ABCD-EFGH-IJKL-MNOP. Dashes and spaces in the
	 * clip are removed before it is regrouped.
	 */
	@SuppressWarnings("deprecation")
	public void doPaste() {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard.hasPrimaryClip()) {
			// Only the first clip item is used; an item without text returns without touching the
			// field.
			android.content.ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
			if (item.getText() == null)
				return;
			String code = item.getText().toString();
			code = code.replace(" ", "");
			code = code.replace("-", "");
			String tempCode = "";

			if (etCode.getText().toString().length() > 0) {
				String currentCode = etCode.getText().toString();
				currentCode = currentCode.replace(" ", "");
				currentCode = currentCode.replace("-", "");
				// Typed characters come first, so a partly typed code is completed by the clip.
				code = currentCode + code;
			}
			
			if (code.length() > 3) {
				tempCode += code.substring(0, 4) + "-";
			}
			if (code.length() > 7) {
				tempCode += code.substring(4, 8) + "-";
			}
			if (code.length() > 11) {
				tempCode += code.substring(8, 12) + "-";
			}
			if (code.length() > 15) {
				tempCode += code.substring(12, 16);
			}
			// Appends the tail after the last whole group: ABCDEF gives ABCD- then EF, making
			// ABCD-EF, while 8 characters give ABCD-EFGH- with an empty tail. A combined code
			// longer than 16 keeps only its first 16.
			if (code.length() < 16) {
				tempCode += code.substring(code.length() / 4 * 4);
			}

			// Replaces the whole field and fires the TextWatcher, which enables the button once 16
			// characters are present.
			etCode.setText(tempCode);

		}
	}
}
