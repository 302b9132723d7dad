package com.mm.beauty.callback;

import com.mm.beauty.render.FramebufferRenderer;

/** Callback that is invoked when a new frame has been rendered */
public interface RenderCallback {

    /**
     * Called when a new frame has been rendered.
     *
     * @param texId texture ID of the rendered frame
     * @param renderer the {@link FramebufferRenderer} that rendered this frame
     * @param overlayDrawn whether the content was drawn into the framebuffer for this frame
     */
    void onFrameRendered(int texId, FramebufferRenderer renderer, boolean overlayDrawn);
}
