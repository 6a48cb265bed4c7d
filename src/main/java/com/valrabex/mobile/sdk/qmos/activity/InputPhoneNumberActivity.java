/*
 * Collects a phone number with a country picker, formats it as the user types, validates it and
 * sends it to the server with a checksum. onCreate wires the toolbar menu, the country spinner and
 * the watchers, then picks a starting country and number from the SIM or network. mSelectedCountry
 * is shared state: each parse, hint and formatter uses its ISO code as the region. Choosing a
 * spinner item swaps the formatting watcher and updates the dial code, name and hint. The Enter
 * key and the next action both run isValid before doVerifyPhone, which builds the signed request
 * and hands it to APIHelper.
 */
package com.valrabex.mobile.sdk.qmos.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.adapter.CountrySpinnerAdapter;
import com.valrabex.mobile.sdk.qmos.constans.QeonConstans;
import com.valrabex.mobile.sdk.qmos.helper.APIHelper;
import com.valrabex.mobile.sdk.qmos.models.Country;
import com.valrabex.mobile.sdk.qmos.models.UserData;
import com.valrabex.mobile.sdk.qmos.preferences.PrefUtils;
import com.valrabex.mobile.sdk.qmos.utils.CountriesFetcher;
import com.valrabex.mobile.sdk.qmos.utils.QeonUtils;

import java.util.HashMap;
import java.util.Locale;

public class InputPhoneNumberActivity extends AppCompatActivity {

    /**
     * Region from the device locale. It is the fallback when neither the SIM nor the network gives
     * a country, and the region of the first watcher.
     */
    private final String DEFAULT_COUNTRY = Locale.getDefault().getCountry();

    EditText textCode;
    EditText textPhone;

    private ActionMenuView amvMenu;
    WebView textTerm;
    TextView textSpinCountry;
    Spinner spinCountry;

    CountrySpinnerAdapter mCountrySpinnerAdapter;
    CountriesFetcher.CountryList mCountries;
    Country mSelectedCountry;

    /**
     * Replaced on each spinner selection by a watcher built for that country's ISO code.
     */
    private PhoneNumberWatcher mPhoneNumberWatcher =
            new PhoneNumberWatcher(DEFAULT_COUNTRY);
    private PhoneNumberUtil mPhoneUtil = PhoneNumberUtil.getInstance();
    private IntlPhoneInputListener mIntlPhoneInputListener;

    AsYouTypeFormatter aytf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);

        Toolbar t = (Toolbar) findViewById(R.id.tToolbar);
        amvMenu = (ActionMenuView) t.findViewById(R.id.amvMenu);
        // Sends clicks on the toolbar's ActionMenuView through onOptionsItemSelected, so the next
        // action takes one path whether it comes from here or the standard menu.
        amvMenu.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onOptionsItemSelected(menuItem);
            }
        });
        setSupportActionBar(t);

        t.setNavigationIcon(R.drawable.ic_navbar_close);
        getSupportActionBar().setTitle(this.getString(R.string.text_your_phone));

        textCode = (EditText) findViewById(R.id.et_phone_code);
        textPhone = (EditText) findViewById(R.id.et_phone_number);
        textSpinCountry = (TextView) findViewById(R.id.text_spin_country);
        spinCountry = (Spinner) findViewById(R.id.spin_country);
        textTerm = (WebView) findViewById(R.id.text_term);

        // load term of service
        textTerm.loadData(getString(R.string.text_term), "text/html", "utf-8");
        textTerm.setBackgroundColor(0x00000000);

        // Converts dp to pixels. At 480 dpi, density is 480 / 160 = 3.0, so 30 dp becomes 90 px of
        // right padding.
        float density =
                this.getResources().getDisplayMetrics().densityDpi / 160f;
        float paddingDp = 30f;
        float paddingPixel = paddingDp * density;
        textSpinCountry.setPadding(0, 0, Math.round(paddingPixel), 0);

        // default country list
        mCountrySpinnerAdapter = new CountrySpinnerAdapter(this);
        spinCountry.setAdapter(mCountrySpinnerAdapter);
        spinCountry.setOnItemSelectedListener(mCountrySpinnerListener);
        // The country list must be loaded before setDefault runs, because setEmptyDefault looks up
        // indexes in mCountries.
        mCountries = CountriesFetcher.getCountries(this);
        mCountrySpinnerAdapter.addAll(mCountries);

        textPhone.addTextChangedListener(mPhoneNumberWatcher);

        textPhone.requestFocus();

        setDefault();

        textPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on key down even when the field is empty. Returning false for
                // other keys lets the EditText handle them as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (textPhone.getText().toString().length() > 0) {
                                if (!isValid()) {
                                    QeonUtils.showPopupInvalidNumber(InputPhoneNumberActivity.this);
                                } else {
                                    doVerifyPhone();
                                }
                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Runs on every edit so the next action hides when the field becomes empty and shows again
        // once it has text.
        textPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                menuVisible();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textTerm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Opens the EULA link in an external viewer on finger lift. Returning false
                    // still lets the WebView handle the touch.
                    case MotionEvent.ACTION_UP:
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(QeonConstans.url_qeon_eula));
                        startActivity(i);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Items are inflated into the ActionMenuView's menu rather than the menu passed in, so
        // they appear inside the toolbar. menuVisible then hides them when the field is empty.
        inflater.inflate(R.menu.input_phone_menu, amvMenu.getMenu());
        menuVisible();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        // Returns true even when the field is empty, so the event stops here. Home closes the
        // screen, and any other item goes to the superclass.
        if (id == R.id.action_next) {
            if (textPhone.getText().toString().length() > 0) {
                if (!isValid()) {
                    QeonUtils.showPopupInvalidNumber(InputPhoneNumberActivity.this);
                } else {
                    doVerifyPhone();
                }
            }
            result = true;
        } else if (id == android.R.id.home) {
            finish();
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Set phone number and country code default
     * according to sim card or default country
     */
    public void setDefault() {
        // getLine1Number can throw SecurityException without phone-state permission. In that case
        // the catch falls back to the locale country.
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE));
            // check if default country could be set from line 1 number
            String phone = telephonyManager.getLine1Number();
            if (phone != null && !phone.isEmpty()) {
                // The network country is selected first so that setNumber parses the SIM number
                // with a region. The region found in the parsed number then picks the final
                // spinner item.
                setEmptyDefault(telephonyManager.getNetworkCountryIso());
                setNumber(phone);
            } else {
                // try to set from network country iso
                String iso = telephonyManager.getNetworkCountryIso();
                setEmptyDefault(iso);
            }
        } catch (java.lang.SecurityException e) {
            setEmptyDefault();
        }
    }

    /**
     * Returns E.164 form, "+" followed by country code and national digits, or null when the field
     * does not parse.
     */
    public String getNumber() {
        PhoneNumber phoneNumber = getPhoneNumber();
        return phoneNumber == null ? null :
                mPhoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * Set country default
     *
     * @param iso country iso code
     */
    public void setEmptyDefault(String iso) {
        if (iso == null || iso.isEmpty()) {
            iso = DEFAULT_COUNTRY;
        }

        // mSelectedCountry is set here directly rather than waiting for the spinner callback, so
        // parsing right after this call already uses the new region.
        int defaultIdx = mCountries.indexOfIso(iso);
        mSelectedCountry = mCountries.get(defaultIdx);
        spinCountry.setSelection(defaultIdx);
    }

    private void setEmptyDefault() {
        setEmptyDefault(null);
    }

    /**
     * Shows the library's example mobile number for the selected country in national format.
     * Nothing changes if no country is selected or no example exists.
     */
    private void setHint() {
        if (textPhone != null && mSelectedCountry != null
                && mSelectedCountry.getIso() != null) {
            PhoneNumber phoneNumber = mPhoneUtil.getExampleNumberForType(
                    mSelectedCountry.getIso(), PhoneNumberUtil.PhoneNumberType.MOBILE);
            if (phoneNumber != null) {
                textPhone.setHint(mPhoneUtil.format(phoneNumber,
                        PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
            }
        }
    }

    public void setNumber(String number) {
        try {
            String region = null;
            if (mSelectedCountry != null) {
                region = mSelectedCountry.getIso();
            }
            // With a selected region, national-format input parses against that region. The
            // spinner then follows the number's own region, which can differ from the one used to
            // parse.
            PhoneNumber pn = mPhoneUtil.parse(number, region);
            int countryIdx =
                    mCountries.indexOfIso(mPhoneUtil.getRegionCodeForNumber(pn));
            spinCountry.setSelection(countryIdx);
            // setText fires the text watchers, so the national string is reformatted again by
            // PhoneNumberWatcher.
            textPhone.setText(mPhoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
        } catch (NumberParseException e) {
        }
    }

    public PhoneNumber getPhoneNumber() {
        try {
            String region = null;
            if (mSelectedCountry != null) {
                region = mSelectedCountry.getIso();
            }
            // With a null region, the library only accepts input that starts with "+" and a
            // country code. Other input throws and yields null here.
            return mPhoneUtil.parse(textPhone.getText().toString(), region);
        } catch (NumberParseException numberParseException) {
        }
        return null;
    }

    public boolean isValid() {
        PhoneNumber phoneNumber = getPhoneNumber();
        // Requires both a successful parse and a number the library treats as valid for its
        // region.
        return phoneNumber != null && mPhoneUtil.isValidNumber(
                phoneNumber);
    }

    /**
     * Set the "validity" listener
     *
     * @param listener calling this with null will remove the current listener.
     */
    public void setOnValidityChange(IntlPhoneInputListener listener) {
        mIntlPhoneInputListener = listener;
    }

    /**
     * Update national number with phone util
     *
     * @param s number string
     * @return number string with phone format
     */
    public String updateNationalNumber(String s) {
        String numer = null;
        String iso = null;
        if (mSelectedCountry != null) {
            iso = mSelectedCountry.getIso();
        }
        // A fresh formatter is made on each call and fed every character. Each inputDigit call
        // returns the whole text formatted so far, so only the last result is kept. clear then
        // resets the formatter.
        aytf = mPhoneUtil.getAsYouTypeFormatter(iso);
        // For an empty string, numer stays null, and setText(null) in the watcher shows an empty
        // field.
        if (s.length() > 0) {
            if (s != null) {
                for (int i = 0; i < s.length(); i++) {
                    numer = aytf.inputDigit(s.charAt(i));
                }
            }
            aytf.clear();

            try {
                mPhoneUtil.parse(numer, iso);
            } catch (NumberParseException e) {
                System.err.println(
                        "NumberParseException was thrown: " + e.toString());
            }
        }
        return numer;
    }

    public void doVerifyPhone() {
        // prepare data
        UserData userData = new UserData();
        // The timestamp and phone number must be set before addDelimiter builds the checksum
        // message. The checksum is added after the map is built, so it is not part of its own
        // input.
        userData.gameKey = PrefUtils.getGameKey(this);
        userData.timestamp = new QeonUtils().countTimestamp(this);
        // Both callers run this only after isValid passes, so the number is non-null here.
        userData.phoneNumber = getNumber();

        // generate checksum
        String messageChecksum = userData.addDelimiter();
        String checksum = new QeonUtils().generateChecksum(messageChecksum);

        // pack data into hashmap
        HashMap<String, String> params = userData.generateHashMap();
        params.put("checksum", checksum);

        // send to server
        APIHelper apiHelper = new APIHelper(this);
        apiHelper.verifyPhone(params, userData.phoneNumber);
    }

    /**
     * Country select spinner listener
     */
    private AdapterView.OnItemSelectedListener mCountrySpinnerListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    mSelectedCountry = mCountrySpinnerAdapter.getItem(position);
                    // The old watcher is removed before the new one is added, so only one
                    // formatting watcher stays attached to the field.
                    textPhone.removeTextChangedListener(mPhoneNumberWatcher);
                    mPhoneNumberWatcher =
                            new PhoneNumberWatcher(mSelectedCountry.getIso());
                    textPhone.addTextChangedListener(mPhoneNumberWatcher);

                    textSpinCountry.setText(mSelectedCountry.getName().toString());
                    // Shows "+" and the dial code, for example dial code 44 gives "+44".
                    textCode.setText(String.format("+%s", mSelectedCountry.getDialCode() + ""));

                    setHint();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

    private class PhoneNumberWatcher extends PhoneNumberFormattingTextWatcher {

        private boolean lastValidity;

        public PhoneNumberWatcher() {
            super();
        }

        /**
         * PhoneNumberFormattingTextWatcher's country-code constructor needs API 21.
         */
        @TargetApi(21)
        public PhoneNumberWatcher(String countryCode) {
            super(countryCode);
        }

        @Override
        public synchronized void afterTextChanged(Editable s) {
            super.afterTextChanged(s);

            // don't run again for the change made by setText below
            if (!isInAfterTextChanged) {
                // setText below fires afterTextChanged again. The flag makes that nested call skip
                // the rewrite instead of recursing.
                isInAfterTextChanged = true;

                textPhone.setText(updateNationalNumber(s.toString()));
                textPhone.setSelection(textPhone.getText().length());

                isInAfterTextChanged = false;
            }
        }
    }

    /**
     * Lives in the activity, so it is shared by every PhoneNumberWatcher instance created on
     * country changes.
     */
    boolean isInAfterTextChanged;

    public void menuInvisible() {
        amvMenu.setVisibility(View.INVISIBLE);
    }

    public void menuVisible() {
        // The next action is visible only while the phone field has at least one character.
        if (textPhone.getText().length() > 0) {
            amvMenu.setVisibility(View.VISIBLE);
        } else {
            amvMenu.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Interface for a callback to be invoked whenever the phone number's validity changes.
     */
    public interface IntlPhoneInputListener {

        /**
         * Called when the input validity changes.
         *
         * @param isValid is phone number valid
         */
        void done(Activity activity, boolean isValid);
    }
}
