package com.mm.beauty.filter;

import static android.opengl.GLES20.*;

import com.mm.beauty.data.FrameListener;
import com.mm.beauty.data.VideoFrameData;
import com.mm.beauty.effect.ShaderFilter;

/**
 * Smooths skin: moves the frame (input 0) toward its blur (input 1) where the blurred high-pass map
 * (input 2) is weak, keeping detail where it is strong. smoothLevel sets how much of the result is
 * used, limitedLevel how much detail still counts as skin.
 */
public final class SkinSmoothEngine extends ShaderFilter implements FrameListener {
    public float smoothLevel = 0f;
    public float limitedLevel = 0f;

    @Override
    public final String getFragmentShader() {
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float smoothLevel;\n" +
                "uniform float limitedLevel;\n" +
                "void main() {\n" +
                "    vec4 frame = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "    vec3 blur = texture2D(inputImageTexture1, textureCoordinate).rgb;\n" +
                "    vec3 highPass = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
                "    float detail = (highPass.r + highPass.g + highPass.b) / 3.0;\n" +
                "    float keep = detail / (detail + limitedLevel * 0.1 + 0.0001);\n" +
                "    vec3 smoothed = mix(blur, frame.rgb, keep);\n" +
                "    gl_FragColor = vec4(mix(frame.rgb, smoothed, smoothLevel), frame.a);\n" +
                "}\n";
    }

    @Override
    protected final void passShaderValues() {
        super.passShaderValues();
        float smooth;
        float limited;
        synchronized (getLock()) {
            smooth = smoothLevel;
            limited = limitedLevel;
        }
        glUniform1f(glGetUniformLocation(program, "smoothLevel"), smooth);
        glUniform1f(glGetUniformLocation(program, "limitedLevel"), limited);
    }

    /**
     * Smoothing works on the whole frame; the face data is not needed.
     */
    @Override
    public final void onFrameData(VideoFrameData frameData) {
    }
}
