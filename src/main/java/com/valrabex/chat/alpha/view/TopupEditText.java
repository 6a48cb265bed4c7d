/*
 * Keeps the field's text in voucher form after every edit. afterTextChanged runs the text through
 * format and, only when the result differs, replaces it, so input that is already formatted causes
 * no further change. onSelectionChanged keeps the cursor at the end.
 */
package com.valrabex.chat.alpha.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Field for the 25-character top-up voucher. Typed or pasted text is shown in dash-separated
 * groups of five ("ABCDE-FGHIJ-..."); callers strip the dashes and spaces again. Like
 * RedeemCashEditText, the cursor stays at the end.
 */
public class TopupEditText extends EditText {

	private static final int LENGTH = 25;
	private static final int GROUP = 5;

	private final TextWatcher formatter = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String formatted = format(s.toString());
			if (!formatted.equals(s.toString())) {
				// The watcher is detached during the replace so that the replace does not call
				// afterTextChanged again.
				removeTextChangedListener(this);
				s.replace(0, s.length(), formatted);
				addTextChangedListener(this);
			}
		}
	};

	public TopupEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(formatter);
	}

	static String format(String text) {
		// Spaces and dashes are stripped before grouping, so "abcde fgh" becomes "abcde-fgh".
		// Thirty characters are cut to 25, which gives five groups and 29 characters.
		String code = text.replace(" ", "").replace("-", "");
		if (code.length() > LENGTH)
			code = code.substring(0, LENGTH);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < code.length(); i++) {
			if (i > 0 && i % GROUP == 0)
				sb.append('-');
			sb.append(code.charAt(i));
		}
		return sb.toString();
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		CharSequence text = getText();
		// A tap or drag selection is moved back to the end. setSelection calls this method again,
		// and that second call passes through to super.
		if (text != null && (selStart != text.length() || selEnd != text.length())) {
			setSelection(text.length(), text.length());
			return;
		}
		super.onSelectionChanged(selStart, selEnd);
	}
}
