package com.mm.beauty.effect

import com.mm.beauty.callback.RenderCallback
import com.mm.beauty.render.FramebufferRenderer

/**
 * A filter in the graph: it draws each texture it receives into its own framebuffer and hands the
 * result on to its targets.
 */
open class BaseFilter : FramebufferRenderer(), RenderCallback {

    private var renderWidth = 0
    private var renderHeight = 0

    /**
     * Fixes the size this filter draws at; otherwise it takes the size of whatever sent the frame.
     */
    fun setRenderSize(width: Int, height: Int) {
        renderWidth = width
        renderHeight = height
    }

    override fun onFrameRendered(texId: Int, renderer: FramebufferRenderer?, overlayDrawn: Boolean) {
        inputTexture = texId
        if (overlayDrawn) {
            enableOverlay()
        }
        if (renderWidth > 0 && renderHeight > 0) {
            width = renderWidth
            height = renderHeight
        } else if (renderer != null) {
            width = renderer.width
            height = renderer.height
        }
        // Built here, before draw: overrides of drawContent (the face warp) use the program too.
        if (program == 0) {
            buildProgram()
        }
        draw()
    }

    /**
     * Frees the GL program and framebuffer; the next frame builds them again.
     */
    open fun destroy() {
        release()
    }
}
