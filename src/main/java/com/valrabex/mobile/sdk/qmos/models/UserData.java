/*
 * UserData gathers optional user and request fields and turns them into two outputs. addDelimiter
 * joins the non-null values into one string, and generateHashMap builds a parameter map keyed by
 * wire names. Both walk the fields in the same fixed order and skip nulls, so the output depends
 * only on which fields a caller has set. generateUserAgent builds a client description from the
 * SDK version, device model, OS release and loginType, and returns it without storing it anywhere.
 */
package com.valrabex.mobile.sdk.qmos.models;

import android.os.Build;
import android.text.TextUtils;

import com.valrabex.mobile.sdk.qmos.constans.QeonConstans;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class UserData {
    public String gameKey;
    public String timestamp;
    public String loginType;
    public String email;
    public String socialId;
    public String tokenBusiness;
    public String tokenSocial;
    public String firstName;
    public String lastName;
    public String avatar;
    public String birthday;
    public String gender;
    public String userAgent;
    public String phoneNumber;
    public String actionType;
    public String verificationCode;
    public String registerType;
    public String password;
    public String account;
    /**
     * This separator is used by addDelimiter. It is an instance field rather than a constant, so
     * changing it on one object affects only that object's joined output.
     */
    public String DELIMITER = "#;";

    // toString

    @Override
    public String toString() {
        return "UserData{" +
                "gameKey='" + gameKey + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", loginType='" + loginType + '\'' +
                ", email='" + email + '\'' +
                ", socialId='" + socialId + '\'' +
                ", tokenBusiness='" + tokenBusiness + '\'' +
                ", tokenSocial='" + tokenSocial + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", birthday='" + birthday + '\'' +
                ", gender='" + gender + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", actionType='" + actionType + '\'' +
                ", verificationCode='" + verificationCode + '\'' +
                ", registerType='" + registerType + '\'' +
                ", password='" + password + '\'' +
                ", account='" + account + '\'' +
                ", DELIMITER='" + DELIMITER + '\'' +
                '}';
    }

    // Method
    public String addDelimiter() {
        // The order of the checks below fixes the order of the segments. Null fields are left out
        // entirely, while empty strings are kept as empty segments.
        List<String> strings = new LinkedList<>();
        if (gameKey != null) {
            strings.add(gameKey);
        }
        if (timestamp != null) {
            strings.add(timestamp);
        }
        if (loginType != null) {
            strings.add(loginType);
        }
        if (email != null) {
            strings.add(email);
        }
        if (socialId != null) {
            strings.add(socialId);
        }
        if (tokenBusiness != null) {
            strings.add(tokenBusiness);
        }
        if (tokenSocial != null) {
            strings.add(tokenSocial);
        }
        if (firstName != null) {
            strings.add(firstName);
        }
        if (lastName != null) {
            strings.add(lastName);
        }
        if (avatar != null) {
            strings.add(avatar);
        }
        if (birthday != null) {
            strings.add(birthday);
        }
        if (gender != null) {
            strings.add(gender);
        }
        if (userAgent != null) {
            strings.add(userAgent);
        }
        if (phoneNumber != null) {
            strings.add(phoneNumber);
        }
        if (actionType != null) {
            strings.add(actionType);
        }
        if (verificationCode != null) {
            strings.add(verificationCode);
        }
        if (registerType != null) {
            strings.add(registerType);
        }
        if (password != null) {
            strings.add(password);
        }
        if (account != null) {
            strings.add(account);
        }

        // Example: with gameKey "g1", timestamp "100", loginType "email" and every other field
        // null, the result is "g1#;100#;email". With all fields null the list is empty and the
        // result is an empty string. Because nulls drop out, a segment's position alone does not
        // tell which field it came from.
        String message = TextUtils.join(DELIMITER, strings);
        return message;
    }

    public HashMap<String, String> generateHashMap(){
        // A LinkedHashMap keeps insertion order, so iterating the returned map yields keys in the
        // same order as addDelimiter's segments, even though the declared return type is HashMap.
        HashMap<String, String> params = new LinkedHashMap<>();
        if (gameKey != null) {
            params.put("gameKey",gameKey);
        }
        if (timestamp != null) {
            params.put("timestamp",timestamp);
        }
        if (loginType != null) {
            params.put("loginType",loginType);
        }
        if (email != null) {
            params.put("email",email);
        }
        if (socialId != null) {
            params.put("socialId",socialId);
        }
        if (tokenBusiness != null) {
            // The wire key is "tokenForBusiness", not the field name tokenBusiness; every other
            // key here matches its field name.
            params.put("tokenForBusiness",tokenBusiness);
        }
        if (tokenSocial != null) {
            params.put("tokenSocial",tokenSocial);
        }
        if (firstName != null) {
            params.put("firstName",firstName);
        }
        if (lastName != null) {
            params.put("lastName",lastName);
        }
        if (avatar != null) {
            params.put("avatar",avatar);
        }
        if (birthday != null) {
            params.put("birthday",birthday);
        }
        if (gender != null) {
            params.put("gender",gender);
        }
        if (userAgent != null) {
            params.put("userAgent",userAgent);
        }
        if (phoneNumber != null) {
            params.put("phoneNumber",phoneNumber);
        }
        if (actionType != null) {
            params.put("actionType",actionType);
        }
        if (verificationCode != null) {
            params.put("verificationCode",verificationCode);
        }
        if (registerType != null) {
            params.put("registerType",registerType);
        }
        if (password != null) {
            params.put("password",password);
        }
        if (account != null) {
            params.put("account",account);
        }

        return params;
    }
    // This function can generate user agent string from this library
    public String generateUserAgent(){
        // API_VERSION is read through a new QeonConstans instance created on each call.
        QeonConstans qeonConstans = new QeonConstans();
        String sdkName = "QMoS";
        String sdkVersion = qeonConstans.API_VERSION;
        String model = Build.MODEL;
        String os = Build.VERSION.RELEASE;

        // Example: version "1.0", model "M1", release "14" and loginType "email" give
        // "QMoS/1.0(M1; 14)/email". A null loginType becomes the text "null" through string
        // concatenation. The result is not written to the userAgent field, so a caller must assign
        // it before generateHashMap or addDelimiter will include it.
        String userAgent = sdkName+"/"+sdkVersion+"("+ model + "; " + os +")/"+loginType;
        return userAgent;
    }
}
