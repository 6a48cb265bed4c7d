/*
 * Gson maps a timestamp reply onto ResponseTimestamp. "statusCode" and "message" become strings,
 * and the nested "data" object becomes DataTimestamp, which carries one "timestamp" string. Values
 * are kept as text and the timestamp is never parsed; each field also has a public getter and
 * setter.
 */
package com.valrabex.mobile.sdk.qmos.models;

import com.google.gson.annotations.SerializedName;

public class ResponseTimestamp {

    @SerializedName("statusCode")
    public String statusCode;
    @SerializedName("message")
    public String message;
    /**
     * The JSON key is "data" while the field is dataTimestamp, so the annotation, not the field
     * name, drives the mapping. The field stays null when the reply has no data object.
     */
    @SerializedName("data")
    public DataTimestamp dataTimestamp;

    // Constructor
    public ResponseTimestamp(String statusCode, String message, DataTimestamp dataTimestamp) {
        this.statusCode = statusCode;
        this.message = message;
        this.dataTimestamp = dataTimestamp;
    }

    // toString
    @Override
    public String toString() {
        // The nested object is printed through DataTimestamp.toString, or as "null" if none was
        // set.
        return "ResponseTimestamp{" +
                "statusCode='" + statusCode + '\'' +
                ", message='" + message + '\'' +
                ", dataTimestamp=" + dataTimestamp +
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

    public DataTimestamp getDataTimestamp() {
        return dataTimestamp;
    }

    public void setDataTimestamp(DataTimestamp dataTimestamp) {
        this.dataTimestamp = dataTimestamp;
    }

    // Inner class DataTimestamp
    public class DataTimestamp{
        /**
         * DataTimestamp is an inner class, not a static one, so creating it directly needs an
         * enclosing ResponseTimestamp, for example response.new DataTimestamp(value).
         */
        @SerializedName("timestamp")
        public String timestamp;

        // Constructor
        public DataTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        // toString
        @Override
        public String toString() {
            return "DataTimestamp{" +
                    "timestamp='" + timestamp + '\'' +
                    '}';
        }

        // Getter & Setter
        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}
