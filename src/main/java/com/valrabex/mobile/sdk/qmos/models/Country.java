package com.valrabex.mobile.sdk.qmos.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the country list: display name, ISO 3166 alpha-2 code (upper case, as
 * libphonenumber takes regions) and international dialling code.
 */
public class Country {

    @SerializedName("name")
    public String name;
    @SerializedName("iso2")
    public String iso;
    @SerializedName("dialCode")
    public int dialCode;

    // Getter
    public String getName() {
        return name;
    }

    public String getIso() {
        return iso;
    }

    public int getDialCode() {
        return dialCode;
    }
}
