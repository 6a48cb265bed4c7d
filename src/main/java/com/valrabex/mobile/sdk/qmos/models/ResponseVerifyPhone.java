package com.valrabex.mobile.sdk.qmos.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply body for verify phone, verify code, resend code and request recover password. "data" says
 * whether the number is registered and how many seconds the sent code stays valid.
 */
public class ResponseVerifyPhone {

    @SerializedName("statusCode")
    public String statusCode;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public DataVerifyPhone data;

    // Getter
    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public DataVerifyPhone getData() {
        return data;
    }

    // Inner class DataVerifyPhone
    public class DataVerifyPhone {
        @SerializedName("isRegisteredPhone")
        public String isRegisteredPhone;
        @SerializedName("verificationCodeExpireTime")
        public String verificationCodeExpireTime;

        public String getIsRegisteredPhone() {
            return isRegisteredPhone;
        }

        public String getVerificationCodeExpireTime() {
            return verificationCodeExpireTime;
        }
    }
}
