/* Stand-in for the vendor's utility library (not available): holds the app's Context. */
package com.mm.mmutil.app;

import android.content.Context;

public final class AppContext {
    private static volatile Context context;

    private AppContext() {
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
