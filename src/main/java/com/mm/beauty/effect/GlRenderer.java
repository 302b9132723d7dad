/*
 * Draws the input texture as one quad over the whole viewport, using a GL program built from the
 * shaders that getVertexShader and getFragmentShader return. buildProgram compiles and links these
 * shaders and looks up the attribute and sampler locations that draw uses. It must run on the GL
 * thread before draw, and release sets program back to 0 so the program can be built again. The
 * size setters call onSizeChanged only when a value really changes and both sides are non-zero;
 * subclasses resize what they draw into there.
 */
package com.mm.beauty.effect;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the input texture as a full-screen quad through the GL program that buildProgram makes from
 * its shaders. Subclasses change the shaders and pass their own values in passShaderValues.
 */
public class GlRenderer {
    /**
     * Two floats per vertex in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right, spanning clip space from -1 to 1.
     */
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Matches POSITIONS vertex for vertex, so texture coordinate (0,0) lands on the bottom-left
     * corner and the whole texture fills the quad.
     */
    private static final float[] TEXTURE_COORDINATES = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private int width;
    private int height;

    public float clearRed = 0f;
    public float clearGreen = 0f;
    public float clearBlue = 0f;
    public float clearAlpha = 1f;

    /** The input texture. */
    protected int inputTexture;

    protected int program;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureLocation;
    /**
     * These are direct buffers in native order because GL reads vertex data from native memory.
     * texCoordBuffers can hold alternatives, and bufferIndex picks the one draw uses.
     */
    protected FloatBuffer positionBuffer = floatBuffer(POSITIONS);
    protected FloatBuffer[] texCoordBuffers = {floatBuffer(TEXTURE_COORDINATES)};
    protected int bufferIndex = 0;

    private static FloatBuffer floatBuffer(float[] values) {
        // Each float takes 4 bytes, so eight values take 32 bytes; position(0) rewinds after put
        // so that reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        // Setting the same width again does nothing, so onSizeChanged runs only on a real change.
        if (this.width != width) {
            this.width = width;
            sizeChanged();
        }
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        if (this.height != height) {
            this.height = height;
            sizeChanged();
        }
    }

    private void sizeChanged() {
        // For example, setting width to 720 while height is 0 calls nothing; setting height to
        // 1280 afterwards calls onSizeChanged once, and from then on each change to either side
        // calls it.
        if (width != 0 && height != 0) {
            onSizeChanged();
        }
    }

    public void onSizeChanged() {
    }

    public String getVertexShader() {
        return "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate;\n" +
                "}\n";
    }

    public String getFragmentShader() {
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "}\n";
    }

    public void draw() {
        // The viewport takes the current size, so a width or height of 0 draws nothing.
        glViewport(0, 0, width, height);
        glUseProgram(program);
        positionBuffer.position(0);
        // Stride 8 is two 4-byte floats per vertex, packed with nothing between them.
        glVertexAttribPointer(positionHandle, 2, GL_FLOAT, false, 8, positionBuffer);
        glEnableVertexAttribArray(positionHandle);
        // The buffer is rewound on each draw because GL reads from the buffer's current position.
        texCoordBuffers[bufferIndex].position(0);
        glVertexAttribPointer(texCoordHandle, 2, GL_FLOAT, false, 8, texCoordBuffers[bufferIndex]);
        glEnableVertexAttribArray(texCoordHandle);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, inputTexture);
        // The sampler inputImageTexture0 reads unit 0, where the input was just bound; subclasses
        // bind their own textures to units 1 and up.
        glUniform1i(textureLocation, 0);
        // Runs with the program in use and unit 0 bound, so subclass uniforms go to this program.
        passShaderValues();
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        // Disables the attributes and unbinds unit 0, so no binding from this draw is left for the
        // next renderer.
        afterDraw();
    }

    /** Sets the subclass's uniforms and extra textures; the program is in use. */
    protected void passShaderValues() {
    }

    protected void afterDraw() {
        glDisableVertexAttribArray(positionHandle);
        glDisableVertexAttribArray(texCoordHandle);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    protected void buildProgram() {
        int vertexShader = compileShader(GL_VERTEX_SHADER, getVertexShader());
        int fragmentShader = compileShader(GL_FRAGMENT_SHADER, getFragmentShader());
        int newProgram = glCreateProgram();
        glAttachShader(newProgram, vertexShader);
        glAttachShader(newProgram, fragmentShader);
        glLinkProgram(newProgram);
        // Deleting after linking only flags the shaders; the linked program keeps working, and
        // they are freed along with it.
        glDeleteShader(vertexShader);
        glDeleteShader(fragmentShader);
        int[] status = new int[1];
        glGetProgramiv(newProgram, GL_LINK_STATUS, status, 0);
        // On a failed link the new program is deleted and program keeps its old value, so a
        // program of 0 is built again on the next attempt.
        if (status[0] == 0) {
            String log = glGetProgramInfoLog(newProgram);
            glDeleteProgram(newProgram);
            throw new RuntimeException(this + ": program link failed: " + log);
        }
        program = newProgram;
        // Looked up by the names the default shaders declare; a subclass shader must use these
        // names too, or the lookups return -1.
        positionHandle = glGetAttribLocation(program, "position");
        texCoordHandle = glGetAttribLocation(program, "inputTextureCoordinate");
        textureLocation = glGetUniformLocation(program, "inputImageTexture0");
    }

    private int compileShader(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = glGetShaderInfoLog(shader);
            glDeleteShader(shader);
            throw new RuntimeException(this + ": shader compile failed: " + log);
        }
        return shader;
    }

    /** Uploads a bitmap as a new texture and returns its id. */
    protected static int loadTexture(Bitmap bitmap) {
        int[] ids = new int[1];
        glGenTextures(1, ids, 0);
        glBindTexture(GL_TEXTURE_2D, ids[0]);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        // The format and size come from the bitmap; linear filtering and clamped edges are set
        // before the upload, so samples between texels blend and never wrap around.
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        glBindTexture(GL_TEXTURE_2D, 0);
        return ids[0];
    }

    /** Frees the program; the next frame builds it again. */
    public void release() {
        // Only the program is freed here; subclasses free their own textures after calling this.
        if (program != 0) {
            glDeleteProgram(program);
            program = 0;
        }
    }
}
