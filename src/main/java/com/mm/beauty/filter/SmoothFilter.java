package com.mm.beauty.filter;

import com.mm.beauty.effect.ShaderFilter;

/**
 * High-pass map of the frame (input 0) against its blur (input 1): strong where the frame has
 * detail, near zero on flat areas such as skin.
 */
public final class SmoothFilter extends ShaderFilter {

    @Override
    public final String getFragmentShader() {
        // The squared difference is scaled up so that small details still show in the map.
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "void main() {\n" +
                "    vec3 frame = texture2D(inputImageTexture0, textureCoordinate).rgb;\n" +
                "    vec3 blur = texture2D(inputImageTexture1, textureCoordinate).rgb;\n" +
                "    vec3 diff = frame - blur;\n" +
                "    gl_FragColor = vec4(min(diff * diff * 50.0, 1.0), 1.0);\n" +
                "}\n";
    }
}
