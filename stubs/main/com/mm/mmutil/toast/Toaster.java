/* Stand-in for the vendor's utility library (not available): doEnable does nothing (nothing
 * here shows toasts). */
package com.mm.mmutil.toast;

import android.content.Context;

public final class Toaster {
    private Toaster() {
    }

    public static void doEnable(Context appContext) {
    }
}
