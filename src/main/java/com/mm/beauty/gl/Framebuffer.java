package com.mm.beauty.gl;

import static android.opengl.GLES20.*;

/**
 * An offscreen framebuffer with one RGBA texture attached as its colour buffer. init leaves the new
 * framebuffer bound, so the caller can check its status right after.
 */
public final class Framebuffer {
    public final Object lock = new Object();
    /** Shared users of this framebuffer; a new one has one user and is in use. */
    public int refCount = 1;
    public boolean inUse = true;

    private boolean depthEnabled;
    private int[] framebufferIds;
    private int[] textureIds;
    private int[] renderbufferIds;

    /** Adds a depth renderbuffer to the next init. */
    public void setOptionalFeatureEnabled(boolean enabled) {
        this.depthEnabled = enabled;
    }

    public void init(int width, int height) {
        textureIds = new int[1];
        glGenTextures(1, textureIds, 0);
        glBindTexture(GL_TEXTURE_2D, textureIds[0]);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glBindTexture(GL_TEXTURE_2D, 0);

        framebufferIds = new int[1];
        glGenFramebuffers(1, framebufferIds, 0);
        glBindFramebuffer(GL_FRAMEBUFFER, framebufferIds[0]);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textureIds[0], 0);

        if (depthEnabled) {
            renderbufferIds = new int[1];
            glGenRenderbuffers(1, renderbufferIds, 0);
            glBindRenderbuffer(GL_RENDERBUFFER, renderbufferIds[0]);
            glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, width, height);
            glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, renderbufferIds[0]);
        }
    }

    /** Null before init and after release. */
    public int[] getFramebufferIds() {
        return framebufferIds;
    }

    public int[] getTextureIds() {
        return textureIds;
    }

    public void release() {
        if (framebufferIds != null) {
            glDeleteFramebuffers(1, framebufferIds, 0);
            framebufferIds = null;
        }
        if (textureIds != null) {
            glDeleteTextures(1, textureIds, 0);
            textureIds = null;
        }
        if (renderbufferIds != null) {
            glDeleteRenderbuffers(1, renderbufferIds, 0);
            renderbufferIds = null;
        }
    }
}
