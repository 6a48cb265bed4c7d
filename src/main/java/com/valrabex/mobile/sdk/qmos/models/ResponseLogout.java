/*
 * Gson maps a logout reply onto ResponseLogout. The JSON keys "statusCode" and "message" become
 * string fields, and the nested "data" object becomes DataLogout, whose only field is
 * "logoutTimestamp". Every value stays as plain text, and each field can be read directly or
 * through its getter and setter.
 */
package com.valrabex.mobile.sdk.qmos.models;

import com.google.gson.annotations.SerializedName;

public class ResponseLogout {

    @SerializedName("statusCode")
    public String statusCode;
    @SerializedName("message")
    public String message;
    /**
     * The JSON key is "data" while the field is dataLogout, so the annotation fixes the wire name
     * whatever the field is called. The field stays null when the reply has no data object.
     */
    @SerializedName("data")
    public DataLogout dataLogout;

    // Constructor
    public ResponseLogout(String statusCode, String message, DataLogout dataLogout) {
        this.statusCode = statusCode;
        this.message = message;
        this.dataLogout = dataLogout;
    }

    // toString
    @Override
    public String toString() {
        // The nested object is printed through DataLogout.toString, or as "null" when dataLogout
        // was never set.
        return "ResponseLogout{" +
                "statusCode='" + statusCode + '\'' +
                ", message='" + message + '\'' +
                ", dataLogout=" + dataLogout +
                '}';
    }

    // Getter & Setter
    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataLogout getDataLogout() {
        return dataLogout;
    }

    public void setDataLogout(DataLogout dataLogout) {
        this.dataLogout = dataLogout;
    }

    // Inner class Data
    public class DataLogout{
        /**
         * DataLogout is an inner class, not a static one. Code that builds one with this
         * constructor therefore needs an existing ResponseLogout instance, as in response.new
         * DataLogout(ts).
         */
        @SerializedName("logoutTimestamp")
        public String logoutTimestamp;

        // Constructor
        public DataLogout(String logoutTimestamp) {
            this.logoutTimestamp = logoutTimestamp;
        }


        // toString
        @Override
        public String toString() {
            return "DataLogout{" +
                    "logoutTimestamp='" + logoutTimestamp + '\'' +
                    '}';
        }

        // Getter & Setter
        public String getLogoutTimestamp() {
            return logoutTimestamp;
        }

        public void setLogoutTimestamp(String logoutTimestamp) {
            this.logoutTimestamp = logoutTimestamp;
        }
    }
}
