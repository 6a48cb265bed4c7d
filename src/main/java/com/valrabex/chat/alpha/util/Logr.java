/*
 * Static logging entry point with error, info, verbose, debug and warn overloads, each taking a
 * message with or without a tag; callers across the app send their log output here.
 */
package com.valrabex.chat.alpha.util;

// Logging is disabled; every method is a no-op.
public class Logr {
    private static boolean logged = true;

    public static void e (String error){
    }


    public static void i(String message){
    }

    public static void v(String message){
    }
    public static void v(String tag, String message){
    }

    public static void d(String message){
    }

    public static void w(String message){
    }

    public static void e(String tag, String error){
    }

    public static void d(String tag, String message){
    }

    public static void w(String tag, String message){
    }

    public static void e(String tag, String message, Exception e){
    }

    public static void i(String tag, String message){
    }
}
