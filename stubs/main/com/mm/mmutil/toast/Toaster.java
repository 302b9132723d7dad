/* Stand-in for the vendor's utility library (not available): doEnable only keeps the Context
 * (nothing here shows toasts). */
package com.mm.mmutil.toast;

import android.content.Context;

public final class Toaster {
    private static volatile Context context;

    private Toaster() {
    }

    public static void doEnable(Context appContext) {
        context = appContext;
    }
}
