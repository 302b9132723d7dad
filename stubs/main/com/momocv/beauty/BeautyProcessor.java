/* Stand-in for the vendor's face engine (not available, not rebuilt): the face-shape warp, which here
 * finds no key points. */
package com.momocv.beauty;

public class BeautyProcessor {
    /** Finds no key points: info is left as it is; returns false. */
    public boolean GetWarpKeyPoints(BeautyWarpParams params, BeautyWarpInfo info) {
        return false;
    }

    public void Release() {
    }
}
