/*
 * Warps faces in the latest frame by drawing the image through a triangle mesh of source and
 * destination points that warpEngine computes per face. onFrameData stores the frame. drawContent
 * later reads its faces, gets engine parameters from the subclass through buildWarpParams, and
 * renders the warped triangles. When more than one face is allowed, each face is warped into
 * warpFbo and copied into the inherited fbo, so the next face starts from the previous result.
 * After each warp, the engine's warped landmarks are written back into the frame's face data.
 */
package com.mm.beauty.warp;

import static android.opengl.GLES20.*;

import com.mm.beauty.data.FrameListener;
import com.mm.beauty.data.VideoFrameData;
import com.mm.beauty.effect.BaseFilter;
import com.mm.beauty.gl.Framebuffer;
import com.mm.beauty.processor.WarpProcessor;
import com.momocv.SingleFaceInfo;
import com.momocv.beauty.BeautyWarpInfo;
import com.momocv.beauty.BeautyWarpParams;
import com.momocv.videoprocessor.FaceAttribute;
import com.momocv.videoprocessor.VideoInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * 美型滤镜的抽象类，美型关键点由 warpEngine 计算
 */
public abstract class AbstractWarpFilter extends BaseFilter implements FrameListener, WarpLevelSetter {
    /**
     * Only compared against 1. Above 1 it selects the per-face loop over every detected face; 1 or
     * less warps only the first face. The default takes the loop.
     */
    public int maxFaceCount = Integer.MAX_VALUE;

    /**
     * Scratch target for one face's warp. It keeps the texture being sampled apart from the
     * framebuffer being written, since sampling a texture while rendering into it is undefined in
     * GL.
     */
    private Framebuffer warpFbo;

    protected VideoFrameData frameData;
    /**
     * Scratch objects reused across faces and frames: subclasses can fill warpParams in
     * buildWarpParams, and warpEngine writes its results into warpInfo.
     */
    protected BeautyWarpParams warpParams = new BeautyWarpParams();
    protected BeautyWarpInfo warpInfo = new BeautyWarpInfo();
    /**
     * Holds the points of the face currently being drawn; computeWarpPoints returns this same
     * instance.
     */
    protected WarpPoints warpPoints = new WarpPoints();
    protected WarpProcessor warpEngine = new WarpProcessor();
    /**
     * Read by subclasses when they build parameters. enableFaceWarp switches it from 9 to 10.
     */
    protected int warpType = 9;
    
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    public final void enableFaceWarp() {
        warpType = 10;
    }

    /**
     * computeWarpPoints only fills the points on success, so clearing them after each use matters.
     * A later failed computation then yields null arrays and that face is skipped instead of
     * reusing the previous face's mesh.
     */
    private void resetWarpPoints() {
        warpPoints.srcPoints = null;
        warpPoints.dstPoints = null;
    }

    @Override
    public final void release() {
        super.release();
        if (warpFbo != null) {
            warpFbo.release();
        }
        // The native processor is released and then nulled, so a repeated release does not call it
        // again.
        if (warpEngine.processor != null) {
            warpEngine.processor.Release();
            warpEngine.processor = null;
        }
    }

    @Override
    public final void drawContent() {
        // With no usable frame data, the input is drawn unchanged by the inherited path.
        if (shouldSkipWarp()) {
            super.drawContent();
            return;
        }

        if (maxFaceCount > 1) {
            int drawFaceCount = 0;
            // Faces are read from the same index in facesinfo_ and faces_attributes_, so both
            // arrays must hold at least faceCount entries.
            int faceCount = frameData.getFaceCount();
            VideoInfo info = frameData.videoInfo;
            for (int i = 0; i < faceCount; i++) {
                SingleFaceInfo faceInfo = info.facesinfo_[i];
                FaceAttribute attribute = info.faces_attributes_[i];
                WarpPoints points = computeWarpPoints(faceInfo);
                if (points == null || points.srcPoints == null || points.dstPoints == null) {
                    continue;
                }

                // 第一张脸从输入纹理开始，之后在上一次的结果上继续叠加
                int input = drawFaceCount == 0 ? inputTexture : getTextureId();
                // Two passes per face: warp into warpFbo, then copy warpFbo into the inherited
                // fbo. E.g. with two faces, face 1 goes input to warpFbo to fbo, and face 2 goes
                // fbo to warpFbo to fbo.
                drawWarpWithFbo(input, points);
                drawContent(getWarpTextureId());
                drawFaceCount++;
                resetWarpPoints();
                // Writes the warped landmarks back, so later stages use face positions as they
                // appear after warping.
                applyWarpResult(faceInfo, attribute);
            }

            // No face produced a mesh, so nothing was written to the fbo; the plain inherited draw
            // fills it instead.
            if (drawFaceCount == 0) {
                super.drawContent();
            }

            return;
        }

        // The single-face path draws straight into whatever framebuffer the caller has bound, with
        // no intermediate copy.
        SingleFaceInfo info = frameData.videoInfo.facesinfo_[0];
        FaceAttribute attribute = frameData.videoInfo.faces_attributes_[0];
        WarpPoints points = computeWarpPoints(info);
        if (points != null && points.srcPoints != null && points.dstPoints != null) {
            drawWarp(inputTexture, points);
            resetWarpPoints();
            applyWarpResult(info, attribute);
        } else {
            super.drawContent();
        }
    }

    /**
     * Copies a texture into the inherited fbo as a full-screen quad: four vertices in a triangle
     * strip, each 2 floats, so the stride is 8 bytes.
     */
    private void drawContent(int textureId) {
        glBindFramebuffer(GL_FRAMEBUFFER, fbo.getFramebufferIds()[0]);
        glViewport(0, 0, getWidth() , getHeight());
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
        glUseProgram(program);
        positionBuffer.position(0);
        glVertexAttribPointer(positionHandle, 2, GL_FLOAT, false, 8, positionBuffer);
        glEnableVertexAttribArray(positionHandle);
        texCoordBuffers[bufferIndex].position(0);
        glVertexAttribPointer(texCoordHandle, 2, GL_FLOAT, false, 8, texCoordBuffers[bufferIndex]);
        glEnableVertexAttribArray(texCoordHandle);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textureId);
        glUniform1i(textureLocation, 0);
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        afterDraw();
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    private void drawWarpWithFbo(int textureId, WarpPoints points) {
        // Rebuilt when missing or when its ids are null. At zero size nothing is drawn.
        if (warpFbo == null || warpFbo.getFramebufferIds() == null) {
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }

            if(this.warpFbo != null){
                this.warpFbo.release();
            }

            this.warpFbo = new Framebuffer();
            this.warpFbo.init(this.getWidth(), this.getHeight());

            // Checks the framebuffer bound to GL_FRAMEBUFFER at this point; an incomplete one
            // throws.
            int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
            if (status != GL_FRAMEBUFFER_COMPLETE) {
                throw new RuntimeException(this +
                        ": Failed to set up render buffer with status " + status + " and error " + glGetError());
            }

            glBindFramebuffer(GL_FRAMEBUFFER, warpFbo.getFramebufferIds()[0]);
            drawWarp(textureId, points);
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
        } else {
            glBindFramebuffer(GL_FRAMEBUFFER, warpFbo.getFramebufferIds()[0]);
            drawWarp(textureId, points);
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
        }
    }

    private int getWarpTextureId() {
        // Only valid after drawWarpWithFbo has created warpFbo.
        return warpFbo.getTextureIds()[0];
    }


    private void applyWarpResult(SingleFaceInfo faceInfo, FaceAttribute attribute) {
        // All three warped landmark sets must be present; otherwise the face data is left as
        // detected.
        if (warpInfo.warped_landmarks68_ == null || warpInfo.warped_landmarks96_ == null
                || warpInfo.warped_landmarks104_ == null) {
            return;
        }

        // Only row 0 of each warped set is copied, into both the face info and its attribute.
        faceInfo.landmarks_68_ = warpInfo.warped_landmarks68_[0];
        faceInfo.landmarks_96_ = warpInfo.warped_landmarks96_[0];
        faceInfo.landmarks_104_ = warpInfo.warped_landmarks104_[0];

        attribute.warped_landmarks68_ = warpInfo.warped_landmarks68_[0];
        attribute.warped_landmarks96_ = warpInfo.warped_landmarks96_[0];
        attribute.warped_landmarks104_ = warpInfo.warped_landmarks104_[0];
    }

    private void drawWarp(int textureId, WarpPoints points){
        glViewport(0, 0, getWidth(), getHeight());
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
        glUseProgram(program);

        // srcPoints become texture coordinates and dstPoints vertex positions, so image content at
        // each source point is drawn at its destination point. Points are x,y pairs, so
        // vertexCount is half the array length: 18 floats give 9 vertices, drawn as 3 separate
        // triangles by GL_TRIANGLES.
        float[] texCoord = points.srcPoints;
        float[] vertex = points.dstPoints;
        int vertexCount = vertex.length / 2;

        if (vertexBuffer == null || vertexBuffer.capacity() != vertex.length * 4) {
            // GL reads client vertex data from a direct buffer in native byte order, which is why
            // the floats are copied out of the array.
            vertexBuffer = ByteBuffer.allocateDirect(vertex.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertex);
        }
        vertexBuffer.position(0);
        glVertexAttribPointer(positionHandle, 2, GL_FLOAT, false, 8, vertexBuffer);
        glEnableVertexAttribArray(positionHandle);


        if(texCoordBuffer == null || texCoordBuffer.capacity() != texCoord.length * 4){
            texCoordBuffer = ByteBuffer.allocateDirect(texCoord.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(texCoord);
        }

        texCoordBuffer.position(0);
        glVertexAttribPointer(texCoordHandle, 2, GL_FLOAT, false, 8, texCoordBuffer);
        glEnableVertexAttribArray(texCoordHandle);


        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textureId);
        glUniform1i(textureLocation, 0);
        glDrawArrays(GL_TRIANGLES, 0, vertexCount);
        afterDraw();
    }

    /**
     * 由子类实现，true 则跳过美型
     * @return 是否跳过美型
     */
    protected abstract boolean shouldSkipWarp();

    @Override
    public final void onFrameData(VideoFrameData data) {
        // Only stores the reference. The faces are read when drawContent next runs, so the data
        // must stay valid until then.
        frameData = data;
    }

    private WarpPoints computeWarpPoints(SingleFaceInfo faceInfo) {
        BeautyWarpParams beautyWarpParams = buildWarpParams(frameData, faceInfo);
        // On failure warpPoints keeps what it held, which is null after resetWarpPoints, so the
        // caller skips the face.
        if (warpEngine.computeWarpKeyPoints(beautyWarpParams, warpInfo)) {
            warpPoints.srcPoints = warpInfo.src_warp_points_;
            warpPoints.dstPoints = warpInfo.dst_warp_points_;
        }
        return warpPoints;
    }

    /**
     * 由子类实现, 子类需要使用该方法的参数完成美型滤镜的配置
     */
    protected abstract BeautyWarpParams buildWarpParams(VideoFrameData info, SingleFaceInfo faceInfo);

    /**
     * A pair of point arrays, compared and hashed by array content rather than by reference.
     */
    static final class WarpPoints {
        float[] srcPoints;
        float[] dstPoints;

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WarpPoints warpPoints = (WarpPoints) o;
            return Arrays.equals(srcPoints, warpPoints.srcPoints) && Arrays.equals(dstPoints, warpPoints.dstPoints);
        }

        @Override
        public final int hashCode() {
            int result = Arrays.hashCode(srcPoints);
            result = 31 * result + Arrays.hashCode(dstPoints);
            return result;
        }
    }
}
