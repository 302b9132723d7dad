/*
 * Builds a fixed four-stage beauty chain (face warp, skin smoothing, whitening, then ruddy lookup)
 * and lets callers drive each stage by an action name. The constructor configures every stage and
 * loads two color-enhancement bitmaps from assets for whitening. It then hands the ordered list to
 * FilterGroup.addFilters, which links the stages in sequence. setEffectLevel writes levels into
 * the stage objects, and onFrameData forwards each frame to the stages that implement
 * FrameListener. After a rendered frame, and on destroy, the filters queued in pendingFilters are
 * destroyed and the queue is emptied.
 */
package com.mm.beauty.chain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mm.beauty.data.FrameListener;
import com.mm.beauty.data.VideoFrameData;
import com.mm.beauty.effect.BaseFilter;
import com.mm.beauty.enhance.WhiteningFilter;
import com.mm.beauty.filter.BeautyPipeline;
import com.mm.beauty.filter.SkinSmoothEngine;
import com.mm.beauty.render.FramebufferRenderer;
import com.mm.beauty.warp.AbstractWarpFilter;
import com.mm.beauty.warp.FaceWarpFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FilterChain extends FilterGroup {
    private Context context;
    private AbstractWarpFilter warpFilter;
    private BeautyPipeline smoothFilter; // skin smooth
    private WhiteningFilter whiteningFilter; // whitening
    private RuddyFilter ruddyFilter;

    /**
     * CopyOnWriteArrayList lets the render path and destroy iterate this queue while another
     * thread changes it, without a ConcurrentModificationException.
     */
    private List<BaseFilter> pendingFilters = new CopyOnWriteArrayList<>();

    public FilterChain(Context context) {
        this.context = context;

        warpFilter = new FaceWarpFilter();
        // The warp stage handles at most one face.
        warpFilter.maxFaceCount = 1;

        // ruddy filter
        ruddyFilter = new RuddyFilter();
        ruddyFilter.context = context;
        ruddyFilter.lookupAsset = "hani_filter_lookup_hana_alice.png";
        ruddyFilter.isAsset = true;
        // Ruddy starts at level 0 and has no visible effect until setEffectLevel("ruddy", value)
        // raises it.
        ruddyFilter.level = 0f;

        // curve
        Bitmap curveBitmap = null;
        // try-with-resources closes the asset stream; on an IOException the bitmap stays null and
        // the error is only printed.
        try (InputStream inputStream = context.getAssets().open("cax_color_enhancement_curve.png")) {
            curveBitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // lookup
        Bitmap lookupBitmap = null;
        try (InputStream inputStream = context.getAssets().open("cax_color_enhancement_lookup.png")) {
            lookupBitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        whiteningFilter = new WhiteningFilter();
        whiteningFilter.curveBitmap = curveBitmap;
        whiteningFilter.lookupBitmap = lookupBitmap;
        // ready is set here only when both bitmaps are non-null, and decodeStream can also return
        // null for data it cannot decode.
        if (curveBitmap != null && lookupBitmap != null) {
            whiteningFilter.ready = true;
        }

        smoothFilter = new BeautyPipeline();

        // List order is processing order: addFilters links each filter to the next, so warp runs
        // first and ruddy feeds the group's output.
        List<BaseFilter> filters = new ArrayList<>();
        filters.add(warpFilter);
        filters.add(smoothFilter); // skin smooth
        filters.add(whiteningFilter);
        filters.add(ruddyFilter);
        super.addFilters(filters);
    }

    /**
     * Three fixed action names set a stage level directly, and any other name is passed to the
     * warp filter as a warp parameter. For example, setEffectLevel("skin_smooth", 0.8f) sets
     * smoothLevel to 0.8 and limitedLevel to 0.3.
     */
    protected final void setEffectLevel(String action, float value) {
        if ("skin_whitening".equals(action)) {
            if (whiteningFilter != null) {
                whiteningFilter.level = value;
            }
        } else if ("skin_smooth".equals(action)) {
            if (smoothFilter != null && smoothFilter.skinSmoothEngine != null) {
                SkinSmoothEngine engine = smoothFilter.skinSmoothEngine;
                // Both engine levels change under the engine's lock, so a reader holding that lock
                // never sees one updated without the other.
                synchronized (engine.getLock()) {
                    engine.smoothLevel = value; // skin smooth
                    // limitedLevel is capped at 0.3: a value of 0.2 stays 0.2, and 0.8 becomes
                    // 0.3.
                    engine.limitedLevel = value > 0.3f ? 0.3f : value;
                }
            }
        } else if ("ruddy".equals(action)) {
            if (ruddyFilter != null) {
                ruddyFilter.level = value;
            }
        } else {
            // A warp value of exactly 0 is sent as 0.01, so the warp filter never receives zero
            // here.
            if (value == 0) {
                value = 0.01f;
            }

            if (warpFilter != null) {
                warpFilter.setWarpLevel(action, value);
            }
        }
    }

    /**
     * Re-enables face warping on the warp stage, and does nothing when there is no warp filter.
     */
    public final void flushBeauty() {
        if (warpFilter != null) {
            warpFilter.enableFaceWarp();
        }
    }

    @Override
    public final void onFrameData(VideoFrameData frameData) {
        super.onFrameData(frameData);

        // filters holds the stages from addFilters in chain order, and each one that implements
        // FrameListener receives the same frame object.
        int size = filters.size();
        for (int i = 0; i < size; i++) {
            if (filters.get(i) instanceof FrameListener) {
                ((FrameListener) filters.get(i)).onFrameData(frameData);
            }
        }
    }

    @Override
    public void onFrameRendered(int id, FramebufferRenderer renderer, boolean flag) {
        super.onFrameRendered(id, renderer, flag);

        // Runs after the superclass has handled the rendered frame, then destroys each queued
        // filter and empties the queue.
        if (pendingFilters.size() > 0) {
            for (BaseFilter baseFilter : pendingFilters) {
                baseFilter.destroy();
            }

            pendingFilters.clear();
        }
    }

    /**
     * synchronized so two concurrent destroy calls cannot walk and clear the queue at the same
     * time; the group is destroyed before the queued filters.
     */
    @Override
    public final synchronized void destroy() {
        super.destroy();

        if (pendingFilters.size() > 0) {
            for (BaseFilter baseFilter : pendingFilters) {
                baseFilter.destroy();
            }

            pendingFilters.clear();
        }
    }
}
