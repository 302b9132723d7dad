/*
 * Wraps a lazily created BeautyProcessor: the first computeWarpKeyPoints call creates it, and
 * every call passes the params and info to GetWarpKeyPoints and returns its boolean result.
 */
package com.mm.beauty.processor;

import com.momocv.beauty.BeautyProcessor;
import com.momocv.beauty.BeautyWarpInfo;
import com.momocv.beauty.BeautyWarpParams;

public final class WarpProcessor {
    public BeautyProcessor processor;

    public final boolean computeWarpKeyPoints(BeautyWarpParams beautyWarpParams, BeautyWarpInfo beautyWarpInfo) {
        if (processor == null) {
            processor = new BeautyProcessor();
        }

        return processor.GetWarpKeyPoints(beautyWarpParams, beautyWarpInfo);
    }
}
