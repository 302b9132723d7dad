/* Stand-in for the vendor's device-id library (not available): the device id is a random UUID
 * made on first use and kept in the app's SharedPreferences ("mdata", key "mmuid"). */
package com.mm.mdata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class MData {
    private MData() {
    }

    public static synchronized String getMmuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mdata", Context.MODE_PRIVATE);
        String id = prefs.getString("mmuid", null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("mmuid", id).commit();
        }
        return id;
    }
}
