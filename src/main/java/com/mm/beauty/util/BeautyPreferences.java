/*
 * Stores boolean flags in a private shared preferences file that is opened when the class loads,
 * so AppContext must already hold a context by then.
 */
package com.mm.beauty.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.mmutil.app.AppContext;

public final class BeautyPreferences {

    private static SharedPreferences preferences = AppContext.getContext().getSharedPreferences("mm_beauty_sdk", Context.MODE_PRIVATE);

    /**
     * Writes synchronously with commit and returns its result; any Throwable thrown while writing
     * yields false.
     */
    public static boolean putBoolean2(String key, boolean value) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            return editor.commit();
        } catch (Throwable e) {

        }
        return false;
    }

    public static boolean getBoolean(String key) {
        // A key that was never written reads as true.
        return preferences.getBoolean(key, true);
    }
}
