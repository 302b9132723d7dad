/*
 * Renders content into an offscreen framebuffer and hands its texture to registered callbacks
 * after each draw. draw creates the framebuffer lazily once the size is non-zero. onSizeChanged
 * rebuilds it, and release or clearListeners drop it. The listener list and its lock are shared
 * with callers through getLock and getListeners. Content is drawn into the framebuffer only after
 * enableOverlay has been called, but callbacks still run on every draw that has a framebuffer,
 * with a flag saying whether this frame drew.
 */
package com.mm.beauty.render;

import static android.opengl.GLES20.*;

import com.mm.beauty.callback.RenderCallback;
import com.mm.beauty.effect.GlRenderer;
import com.mm.beauty.gl.Framebuffer;

import java.util.ArrayList;
import java.util.List;

public abstract class FramebufferRenderer extends GlRenderer {
    private String tag;

    /**
     * Starts false and is only set by enableOverlay. While it is false, draw skips rendering but
     * still notifies listeners with overlayDrawn false.
     */
    protected boolean drawEnabled;
    /**
     * Passed to Framebuffer.setOptionalFeatureEnabled. createFramebuffer clears it after a failed
     * build with the feature, so later rebuilds go straight to the plain setup.
     */
    private boolean allowRetry = false;

    /**
     * Guards listeners. draw holds it while calling back, and code that iterates getListeners from
     * outside should hold it through getLock too.
     */
    protected Object lock = new Object();

    protected List<RenderCallback> listeners;

    /**
     * Owned by this renderer: created in createFramebuffer, and released in release, in
     * clearListeners and before each rebuild.
     */
    protected Framebuffer fbo;


    public FramebufferRenderer() {
        listeners = new ArrayList<>();
        this.tag = this.toString();
    }

    @Override
    public void release() {
        super.release();

        if (this.fbo != null) {
            this.fbo.release();
            this.fbo = null;
        }
    }

    @Override
    public void draw() {
        // Make sure we have an FBO
        if (this.fbo == null) {
            // With a zero size no framebuffer can be allocated, so the frame is skipped and no
            // listener is called.
            if (this.getWidth() == 0 || this.getHeight() == 0) {
                return;
            }
            this.createFramebuffer();
        }
        // A framebuffer object whose ids are null is treated like a missing one and rebuilt.
        if (this.fbo != null && this.fbo.getFramebufferIds() == null) {
            if (this.getWidth() == 0 || this.getHeight() == 0) {
                return;
            }
            this.createFramebuffer();
        }

        boolean overlaysDrawn = false;
        if (drawEnabled) {
            // Render the scene to our FBO
            overlaysDrawn = true;
            // Binds the offscreen target so drawContent renders into its texture. Binding 0
            // afterwards restores the default framebuffer for later GL calls.
            glBindFramebuffer(GL_FRAMEBUFFER, this.fbo.getFramebufferIds()[0]);
            glClearColor(this.clearRed, this.clearGreen, this.clearBlue, this.clearAlpha);
            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
            this.drawContent();
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
        }

        // Deliver the updated frame to the listeners

        synchronized (this.lock) {
            // Each listener gets texture 0 of the fbo. Null entries, which addTarget accepts, are
            // skipped.
            for (RenderCallback callback : this.listeners) {
                if (callback != null && this.fbo != null) {
                    callback.onFrameRendered(this.fbo.getTextureIds()[0], this, overlaysDrawn);
                }
            }
        }
    }


    /**
     * Subclasses override this to change what is drawn into the framebuffer. The default is the
     * inherited draw.
     */
    public void drawContent() {
        super.draw();
    }

    public final Object getLock() {
        return lock;
    }

    /**
     * Returns the live list, not a copy, so changes to it affect delivery in draw.
     */
    public final List<RenderCallback> getListeners() {
        return listeners;
    }

    @Override
    public void onSizeChanged() {
        // Rebuilds at the new size. The old framebuffer is released inside createFramebuffer.
        this.createFramebuffer();
    }

    protected void createFramebuffer() {

        // Dispose of the existing frame buffer.
        if(this.fbo != null){
            this.fbo.release();
        }

        // Create a new buffer.
        this.fbo = new Framebuffer();
        this.fbo.setOptionalFeatureEnabled(this.allowRetry);
        this.fbo.init(this.getWidth(), this.getHeight());

        // Validate the frame buffer; if the optional feature was requested, retry once without it.
        int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (status != GL_FRAMEBUFFER_COMPLETE) {
            // If the optional feature was requested, one rebuild without it is tried and
            // allowRetry is cleared. A second failure, or a first failure without the feature,
            // throws.
            if(this.allowRetry){
                if(this.fbo != null){
                    this.fbo.release();
                }
                this.fbo = new Framebuffer();
                this.allowRetry = false;
                this.fbo.setOptionalFeatureEnabled(this.allowRetry);
                this.fbo.init(this.getWidth(), this.getHeight());
                status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
                if (status != GL_FRAMEBUFFER_COMPLETE) {
                    throw new RuntimeException(this +
                            ": Failed to set up render buffer with status " + status + " and error " + glGetError());
                }
            } else {
                throw new RuntimeException(this +
                        ": Failed to set up render buffer with status " + status + " and error " + glGetError());
            }
        }
    }


    /**
     * Ignores a callback that is already in the list, so addTarget never adds a duplicate.
     */
    public final synchronized void addTarget(RenderCallback callback) {
        synchronized (this.lock) {
            if ((this.listeners != null) && this.listeners.contains(callback)) {
                return;
            }

            this.listeners.add(callback);
        }
    }

    /**
     * Removes a listener
     *
     * @param callback The {@link RenderCallback} to be removed
     */
    public final void removeListener(RenderCallback callback) {
        synchronized (this.lock) {
            this.listeners.remove(callback);
        }
    }

    /**
     * Removes all listeners and releases the framebuffer
     */
    public final void clearListeners() {
        // Releases the framebuffer under the same lock as the list, so the delivery loop in draw
        // sees either the old fbo or null. The next draw creates a new one if the size is
        // non-zero.
        synchronized (this.lock) {
            this.listeners.clear();

            if(this.fbo != null){
                this.fbo.release();
                this.fbo = null;
            }
        }
    }

    /**
     * Enables drawing the content into the framebuffer.
     */
    public final void enableOverlay() {
        this.drawEnabled = true;
    }

    /**
     * Decrements the reference count of the framebuffer.
     */
    public final void releaseFramebuffer() {
        // Only lowers the shared reference count, under the framebuffer's own lock; the GL objects
        // stay allocated. At zero or below the framebuffer is marked not in use, e.g. a count of 1
        // drops to 0 and clears inUse.
        if(this.fbo != null) {
            Framebuffer framebuffer = this.fbo;
            synchronized (framebuffer.lock) {
                framebuffer.refCount--;
                if (framebuffer.refCount <= 0) {
                    framebuffer.inUse = false;
                }
            }
        }
    }

    /**
     * Gets the texture ID of the rendered frame
     *
     * @return The texture ID
     */
    public final int getTextureId() {
        // Returns 0, the reserved default texture name in GL, when no framebuffer exists.
        return this.fbo != null ? this.fbo.getTextureIds()[0] : 0;
    }
}
