/*
 * Whitens the frame with two table steps in one shader. Each channel is first remapped through a
 * one-row curve texture, then the result goes through the 8x8-cell colour lookup, and the lookup
 * colour is mixed with the frame by level. ready gates everything: until it is true, the
 * pass-through shader is built and no textures are made. Both bitmaps become textures on the first
 * ready draw and are freed with the program on release, and LOOKUP_FUNCTION is shared with
 * RuddyFilter.
 */
package com.mm.beauty.enhance;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;

import com.mm.beauty.effect.BaseFilter;

/**
 * Whitening: each channel goes through curveBitmap (256x1, one curve per channel), then the colour
 * through lookupBitmap (512x512, 8x8 cells of 64x64), blended with the frame by level. Until ready,
 * the frame is drawn unchanged.
 */
public final class WhiteningFilter extends BaseFilter {
    /** A 512x512 lookup of 8x8 cells, blue picking the cell and red and green the place in it. */
    public static final String LOOKUP_FUNCTION =
            "vec3 lookup(sampler2D table, vec3 color) {\n" +
            "    float blue = color.b * 63.0;\n" +
            "    vec2 cell1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n" +
            "    vec2 cell2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n" +
            "    vec2 inCell = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
            "    vec3 color1 = texture2D(table, cell1 * 0.125 + inCell).rgb;\n" +
            "    vec3 color2 = texture2D(table, cell2 * 0.125 + inCell).rgb;\n" +
            "    return mix(color1, color2, fract(blue));\n" +
            "}\n";

    public Bitmap curveBitmap;
    public Bitmap lookupBitmap;
    /**
     * Set this only after both bitmaps are assigned. The shader is chosen when the program is
     * built, so if ready turns true after a pass-through program exists, the frame stays unchanged
     * until release lets the program be rebuilt.
     */
    public boolean ready = false;
    public float level = 0f;

    private int curveTexture;
    private int lookupTexture;

    @Override
    public final String getFragmentShader() {
        if (!ready) {
            return super.getFragmentShader();
        }
        // With blue at 0.5, blue * 63 is 31.5, so cell 31 (column 7, row 3) and cell 32 (column 0,
        // row 4) are read and mixed half and half. Red and green place the sample inside each
        // 64x64 cell, kept half a texel in from the cell's edges.
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D curveTexture;\n" +
                "uniform sampler2D lookupTexture;\n" +
                "uniform float level;\n" +
                LOOKUP_FUNCTION +
                "void main() {\n" +
                "    vec4 frame = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "    vec3 curved = vec3(texture2D(curveTexture, vec2(frame.r, 0.5)).r,\n" +
                "            texture2D(curveTexture, vec2(frame.g, 0.5)).g,\n" +
                "            texture2D(curveTexture, vec2(frame.b, 0.5)).b);\n" +
                "    gl_FragColor = vec4(mix(frame.rgb, lookup(lookupTexture, curved), level), frame.a);\n" +
                "}\n";
    }

    @Override
    protected final void passShaderValues() {
        if (!ready) {
            return;
        }
        // Both textures are made together, and only curveTexture is checked. Bitmaps replaced
        // after this point are not uploaded again until release sets the ids back to 0.
        if (curveTexture == 0) {
            curveTexture = loadTexture(curveBitmap);
            lookupTexture = loadTexture(lookupBitmap);
        }
        // Units 1 and 2 are used because draw has already bound the input frame to unit 0.
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, curveTexture);
        glUniform1i(glGetUniformLocation(program, "curveTexture"), 1);
        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, lookupTexture);
        glUniform1i(glGetUniformLocation(program, "lookupTexture"), 2);
        glUniform1f(glGetUniformLocation(program, "level"), level);
    }

    @Override
    public final void release() {
        super.release();
        if (curveTexture != 0) {
            // Both ids are freed in one call because they were always made together.
            glDeleteTextures(2, new int[]{curveTexture, lookupTexture}, 0);
            curveTexture = 0;
            lookupTexture = 0;
        }
    }
}
