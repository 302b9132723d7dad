/*
 * Colour-grades the frame through a lookup image and blends the graded colour with the original by
 * level. lookup() reads the image only once, from an asset or a file path, and remembers that it
 * tried, so getFragmentShader and passShaderValues always agree on whether a lookup exists. The
 * texture is uploaded from the cached bitmap on the first draw that needs it and freed with the
 * program on release.
 */
package com.mm.beauty.chain;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mm.beauty.effect.BaseFilter;
import com.mm.beauty.enhance.WhiteningFilter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Ruddy: the colour goes through the lookup image named by lookupAsset (an asset when isAsset,
 * else a file path), blended with the frame by level. Without a readable lookup the frame is drawn
 * unchanged.
 */
public final class RuddyFilter extends BaseFilter {
    /**
     * Read only when isAsset is true. lookupAsset and isAsset must be set before the first
     * lookup() call, because later changes to them are never read.
     */
    public Context context;
    public String lookupAsset;
    public boolean isAsset;
    public float level = 0f;

    private Bitmap lookupBitmap;
    private boolean lookupRead;
    private int lookupTexture;

    private Bitmap lookup() {
        if (!lookupRead) {
            // Set before the read, so a failed read is not retried: the bitmap stays null and the
            // frame keeps being drawn unchanged.
            lookupRead = true;
            if (isAsset) {
                try (InputStream inputStream = context.getAssets().open(lookupAsset)) {
                    lookupBitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                lookupBitmap = BitmapFactory.decodeFile(lookupAsset);
            }
        }
        return lookupBitmap;
    }

    @Override
    public final String getFragmentShader() {
        if (lookup() == null) {
            return super.getFragmentShader();
        }
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D lookupTexture;\n" +
                "uniform float level;\n" +
                WhiteningFilter.LOOKUP_FUNCTION +
                "void main() {\n" +
                "    vec4 frame = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "    gl_FragColor = vec4(mix(frame.rgb, lookup(lookupTexture, frame.rgb), level), frame.a);\n" +
                "}\n";
    }

    @Override
    protected final void passShaderValues() {
        if (lookup() == null) {
            return;
        }
        // Made on the first draw after the bitmap was read; release sets it back to 0, so the next
        // draw uploads the same cached bitmap again.
        if (lookupTexture == 0) {
            lookupTexture = loadTexture(lookupBitmap);
        }
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, lookupTexture);
        glUniform1i(glGetUniformLocation(program, "lookupTexture"), 1);
        // level feeds mix: 0 gives the frame's colour, 1 the lookup's colour, and 0.25 a quarter
        // of the way from one to the other.
        glUniform1f(glGetUniformLocation(program, "level"), level);
    }

    @Override
    public final void release() {
        super.release();
        if (lookupTexture != 0) {
            glDeleteTextures(1, new int[]{lookupTexture}, 0);
            lookupTexture = 0;
        }
    }
}
