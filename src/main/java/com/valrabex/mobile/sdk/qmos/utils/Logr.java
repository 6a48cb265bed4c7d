/*
 * Static logging entry points at debug, error, info, warning and verbose levels, each with and
 * without a tag. Every method body is empty, so each call returns at once and writes nothing.
 */
package com.valrabex.mobile.sdk.qmos.utils;

public class Logr {

    public static void d(String message){
    }
    public static void d(String tag, String message){
    }

    public static void e(String message){
    }
    public static void e(String tag, String message){
    }
    public static void e(String tag, String message, Exception exception) {
    }

    public static void i(String message){
    }
    public static void i(String tag, String message){
    }

    public static void w(String message){
    }
    public static void w(String tag, String message){
    }

    public static void v(String message){
    }
    public static void v(String tag, String message){
    }

}
