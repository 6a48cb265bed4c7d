package com.valrabex.mobile.sdk.qmos.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply body for login, relogin, connect, register, recover password and get user. "data" holds
 * the token and the account, with the profile nested under "userData".
 */
public class ResponseUserData {

    @SerializedName("statusCode")
    public String statusCode;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public User user;

    // Getter
    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    // Inner class User
    public class User {
        @SerializedName("tokenAccess")
        public String tokenAccess;
        @SerializedName("uid")
        public String uid;
        @SerializedName("email")
        public String email;
        @SerializedName("userData")
        public UserProfile userData;

        public String getTokenAccess() {
            return tokenAccess;
        }

        public UserProfile getUserData() {
            return userData;
        }
    }

    // Inner class UserProfile
    public class UserProfile {
        @SerializedName("firstName")
        public String firstName;
        @SerializedName("lastName")
        public String lastName;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("birthday")
        public String birthday;
        @SerializedName("gender")
        public String gender;
    }
}
