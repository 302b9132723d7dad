/* Stand-in for the vendor's CV center library (not available): the detector-ready callback, a Java
 * interface so Kotlin can override it with Map or MutableMap. */
package com.immomo.cvcenter.interfaces;

import java.util.Map;

public interface DetectorListener {
    interface OnDetectorPreparedListener {
        void onPrepared(Map<Integer, Boolean> map);
    }
}
