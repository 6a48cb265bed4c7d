package com.valrabex.mobile.sdk.qmos.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.valrabex.mobile.sdk.qmos.R;
import com.valrabex.mobile.sdk.qmos.models.Country;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Loads the country list from the raw resource sdk_countries (a JSON array of objects with
 * "name", "iso2" and "dialCode"), sorted by name, once per process.
 */
public class CountriesFetcher {

    private static CountryList mCountries;

    public static synchronized CountryList getCountries(Context context) {
        if (mCountries == null) {
            Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.sdk_countries),
                    Charset.forName("UTF-8"));
            Country[] countries = new Gson().fromJson(reader, Country[].class);
            try {
                reader.close();
            } catch (java.io.IOException e) {
                Logr.w("CountriesFetcher", e.toString());
            }
            CountryList list = new CountryList();
            list.addAll(Arrays.asList(countries));
            Collections.sort(list, new Comparator<Country>() {
                @Override
                public int compare(Country a, Country b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            mCountries = list;
        }
        return mCountries;
    }

    public static class CountryList extends ArrayList<Country> {

        /**
         * Position of the country with this ISO code in any case. An unknown or null code gives
         * the first entry, so the result is always a valid index.
         */
        public int indexOfIso(String iso) {
            for (int i = 0; i < size(); i++) {
                if (get(i).getIso().equalsIgnoreCase(iso)) {
                    return i;
                }
            }
            return 0;
        }
    }
}
