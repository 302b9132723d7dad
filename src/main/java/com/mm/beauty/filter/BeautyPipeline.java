/*
 * Builds a fixed graph of shader passes inside one filter group to smooth skin. The input frame is
 * blurred, and smoothFilter combines that blur with the input. The smoothed result is blurred
 * again, and SkinSmoothEngine takes the input and both blurs, then hands its output back to this
 * group. Per-frame data skips the graph and goes straight to the engine. Each rendered frame
 * arriving from outside resizes the inner passes before the group dispatches it.
 */
package com.mm.beauty.filter;

import com.mm.beauty.chain.EmptyFilter;
import com.mm.beauty.data.FrameListener;
import com.mm.beauty.data.VideoFrameData;
import com.mm.beauty.chain.FilterGroup;
import com.mm.beauty.render.FramebufferRenderer;

public final class BeautyPipeline extends FilterGroup implements FrameListener {
    EmptyFilter inputFilter;
    GaussianBlurFilter blurFirst, blurSecond;
    SmoothFilter smoothFilter;

    public SkinSmoothEngine skinSmoothEngine;

    public BeautyPipeline() {
        super();
        inputFilter = new EmptyFilter();
        blurFirst = new GaussianBlurFilter();
        blurSecond = new GaussianBlurFilter();
        smoothFilter = new SmoothFilter();

        this.skinSmoothEngine = new SkinSmoothEngine();
        // input -> blurFirst -> smooth -> blurSecond -> engine
        // input also feeds smooth; input and blurFirst also feed engine
        inputFilter.addTarget(blurFirst);
        inputFilter.addTarget(smoothFilter);
        blurFirst.addTarget(smoothFilter);
        // smoothFilter reads two sources, so both are registered here. The engine below registers
        // its three sources in the same order they were added as its targets.
        smoothFilter.registerFilterLocation(inputFilter);
        smoothFilter.registerFilterLocation(blurFirst);

        smoothFilter.addTarget(blurSecond);

        inputFilter.addTarget(skinSmoothEngine);
        blurFirst.addTarget(skinSmoothEngine);
        blurSecond.addTarget(skinSmoothEngine);

        // Closes the loop: the engine's rendered output is delivered back to this group.
        skinSmoothEngine.addTarget(this);
        skinSmoothEngine.registerFilterLocation(inputFilter);
        skinSmoothEngine.registerFilterLocation(blurFirst);
        skinSmoothEngine.registerFilterLocation(blurSecond);

        registerInitialFilter(inputFilter);
        registerFilter(blurFirst);
        registerFilter(blurSecond);
        registerFilter(smoothFilter);
        registerTerminalFilter(skinSmoothEngine);
    }

    @Override
    public final void onFrameData(VideoFrameData videoFrameData) {
        // skinSmoothEngine is a public field and may have been set to null; in that case the frame
        // data is dropped.
        if (skinSmoothEngine != null) {
            skinSmoothEngine.onFrameData(videoFrameData);
        }
    }

    @Override
    public final void onFrameRendered(int texId, FramebufferRenderer renderer, boolean overlayDrawn) {
        // Only frames from renderers outside terminalFilters trigger resizing, so output passing
        // back through the group does not resize the passes again.
        if (!terminalFilters.contains(renderer)) {
            // Intermediate passes run at half size, capped at 360x480
            int width = Math.min(renderer.getWidth() / 2, 360);
            int height = Math.min(renderer.getHeight() / 2, 480);
            // Example: a 720x1280 renderer gives min(360,360) = 360 by min(640,480) = 480, and
            // 1920x1080 gives 360 by 480. Odd sizes round down, so 719 becomes 359.
            blurFirst.setRenderSize(width, height);
            blurSecond.setRenderSize(width, height);
            smoothFilter.setRenderSize(width, height);
            // The engine alone renders at the full source size.
            skinSmoothEngine.setRenderSize(renderer.getWidth(), renderer.getHeight());
        }
        // The sizes are set before the group forwards this frame.
        super.onFrameRendered(texId, renderer, overlayDrawn);
    }

}
