/*
 * Blurs a texture along one direction by averaging nine equally weighted taps. The vertex shader
 * works out eight sample coordinates, at plus and minus one to four steps of (texelWidthOffset,
 * texelHeightOffset), and passes them to the fragment shader as varyings. The fragment shader sums
 * those eight samples with the centre sample and scales the total.
 */
package com.mm.beauty.filter;

import com.mm.beauty.effect.ShaderFilter;

public final class GaussianBlurFilter extends ShaderFilter {

    @Override
    public final String getVertexShader() {
        // Each textureShift vec4 packs two coordinates, with xy on the minus side and zw on the
        // plus side. With texelWidthOffset = 1/360 and texelHeightOffset = 0, textureShift_2 holds
        // (s - 2/360, t) and (s + 2/360, t), so the taps cover nine texels in one row.
        return "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec4 textureShift_1;\n" +
                "varying vec4 textureShift_2;\n" +
                "varying vec4 textureShift_3;\n" +
                "varying vec4 textureShift_4;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "\n" +
                "void main() {\n" +
                "    textureCoordinate = inputTextureCoordinate;\n" +
                "    gl_Position = position;\n" +
                "    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n" +
                "    textureShift_1 = vec4(inputTextureCoordinate.st - singleStepOffset, inputTextureCoordinate.st + singleStepOffset);\n" +
                "    textureShift_2 = vec4(inputTextureCoordinate.st - 2.0 * singleStepOffset, inputTextureCoordinate.st + 2.0 * singleStepOffset);\n" +
                "    textureShift_3 = vec4(inputTextureCoordinate.st - 3.0 * singleStepOffset, inputTextureCoordinate.st + 3.0 * singleStepOffset);\n" +
                "    textureShift_4 = vec4(inputTextureCoordinate.st - 4.0 * singleStepOffset, inputTextureCoordinate.st + 4.0 * singleStepOffset);\n" +
                "}\n";
    }

    @Override
    public final String getFragmentShader() {
        // Every tap weighs 0.1111, just under 1/9, so a flat input colour c comes out as 0.9999c.
        // Alpha is always written as 1.0, so the source alpha is dropped.
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec4 textureShift_1;\n" +
                "varying vec4 textureShift_2;\n" +
                "varying vec4 textureShift_3;\n" +
                "varying vec4 textureShift_4;\n" +
                "void main() {\n" +
                "mediump vec3 sum = texture2D(inputImageTexture0, textureCoordinate).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_1.xy).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_1.zw).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_2.xy).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_2.zw).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_3.xy).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_3.zw).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_4.xy).rgb;\n" +
                "    sum += texture2D(inputImageTexture0, textureShift_4.zw).rgb;\n" +
                " \n" +
                "    gl_FragColor = vec4(sum * 0.1111, 1.0);\n" +
                "}\n";
    }
}
