/*
 * Shows Country items in a spinner; the closed view and each drop-down row reuse ArrayAdapter's
 * platform TextView rows and only overwrite their text with the label built from the country.
 */
package com.valrabex.mobile.sdk.qmos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valrabex.mobile.sdk.qmos.models.Country;

/**
 * Country spinner rows: the country name with its dialling code, e.g. "Indonesia (+62)".
 */
public class CountrySpinnerAdapter extends ArrayAdapter<Country> {

    public CountrySpinnerAdapter(Context context) {
        // Starts with no items; the closed view uses simple_spinner_item and the open list
        // simple_spinner_dropdown_item.
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setLabel(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setLabel(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Casts the row to TextView, which is the root of both platform layouts; dial code 1 gives
     * "(+1)".
     */
    private View setLabel(int position, View view) {
        Country country = getItem(position);
        ((TextView) view).setText(country.getName() + " (+" + country.getDialCode() + ")");
        return view;
    }
}
