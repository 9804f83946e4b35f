/*
 * Wraps one private SharedPreferences file named MyPreferences behind a process-wide instance,
 * with typed save and get helpers. Writes use apply, so they reach memory at once and disk in the
 * background. Missing keys read back as an empty string or false. saveModel stores an object as
 * Gson JSON text, and getModel returns that text unparsed for the caller to convert.
 */
package com.js.jeddahhomedelivery.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class MySharedPreference {
    private SharedPreferences sharedPreferences;
    private static MySharedPreference mySharedPreference = null;


    /**
     * Only the first caller's context opens the file; contexts passed later are ignored.
     */
    public static MySharedPreference getInstance(Context context) {
        if (mySharedPreference == null) {
            mySharedPreference = new MySharedPreference(context);

        }
        return mySharedPreference;
    }

    private MySharedPreference(Context context) {
        String PREF_NAME = "MyPreferences";
        // MODE_PRIVATE limits access to the file to this app.
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

    }


    public void saveString(String tag, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(tag, value);
        editor.apply();
    }

    /**
     * Gson writes the model's fields as JSON, and a null model is stored as the text null.
     */
    public void saveModel(String tag, Object model) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString(tag, gson.toJson(model));
        editor.apply();
    }

    public void saveBoolean(String tag, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(tag, value);
        editor.apply();
    }


    /**
     * An absent key and a value saved as an empty string both return an empty string. Reading a
     * key saved with saveBoolean throws ClassCastException.
     */
    public String getString(String tag) {
        if (sharedPreferences != null) {
            return sharedPreferences.getString(tag, "");
        }
        return "";
    }

    /**
     * Performs the same lookup as getString, so JSON from saveModel comes back as plain text.
     */
    public String getModel(String tag) {
        if (sharedPreferences != null) {
            return sharedPreferences.getString(tag, "");
        }
        return "";
    }

    public boolean getBoolean(String tag) {
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(tag, false);
        }
        return false;
    }


    /**
     * Removes every key in this file, including those written by saveModel and saveBoolean.
     */
    public void clearSharedPref() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }


}
