/*
 * Creates one VideoParams and exposes it through three fields: baseParams, faceParams and
 * videoParams all refer to that same object. Each method writes a single field. Several methods
 * take no argument and write a fixed value, such as fov 45.0 or warp type 9. Callers configure the
 * object through these methods and read it back with getVideoParams.
 */
package com.mm.beauty.data;

import com.momocv.BaseParams;
import com.momocv.FaceParams;
import com.momocv.bodylandmark.BodyLandmarkParams;
import com.momocv.segmentation.SegmentationParams;
import com.momocv.videoprocessor.VideoParams;

public final class RenderParams {
    BaseParams baseParams = null;
    VideoParams videoParams = null;
    FaceParams faceParams = null;
    SegmentationParams segmentationParams = null;
    BodyLandmarkParams bodyLandmarkParams = null;

    /**
     * Both constructors set this to 1.
     */
    int paramsVersion = 1;

    public RenderParams() {
        paramsVersion = 1;
        // video
        this.videoParams = new VideoParams();
        // The one VideoParams is stored under two supertypes, so a write through baseParams and
        // one through videoParams change the same object; segmentationParams and
        // bodyLandmarkParams stay null.
        this.baseParams = videoParams;
        this.faceParams = videoParams;
    }

    /**
     * The byte argument is ignored, and the result matches the no-argument constructor.
     */
    public RenderParams(byte b) {
        paramsVersion = 1;
        // video
        this.videoParams = new VideoParams();
        this.baseParams = videoParams;
        this.faceParams = videoParams;
    }

    public final VideoParams getVideoParams() {
        return videoParams;
    }

    /**
     * {@link BaseParams#rotate_degree_}
     */
    public final void setRotateDegree(int rotateDegree) {
        baseParams.rotate_degree_ = rotateDegree;
    }

    /**
     * {@link BaseParams#restore_degree_}
     */
    public final void setRestoreDegree(int restoreDegree) {
        baseParams.restore_degree_ = restoreDegree;
    }

    /**
     * {@link BaseParams#fliped_show_}
     */
    public final void setFlipedShow(boolean flipedShow) {
        baseParams.fliped_show_ = flipedShow;
    }

    /**
     * {@link FaceParams#asynchronous_face_detect_}
     */
    public final void enableAsyncFaceDetect() {
        this.faceParams.asynchronous_face_detect_ = true;
    }

    /**
     * {@link FaceParams#fov_}
     */
    public final void setFov() {
        // fov, zFar and zNear are written as fixed doubles (45.0, 2000.0 and 0.01) with no caller
        // input.
        this.faceParams.fov_ = 45.0d;
    }

    /**
     * {@link FaceParams#zFar_}
     */
    public final void setZFar() {
        this.faceParams.zFar_ = 2000.0d;
    }

    /**
     * {@link FaceParams#zNear_}
     */
    public final void setZNear() {
        this.faceParams.zNear_ = 0.01d;
    }

    /**
     * {@link VideoParams#expression_switch_}
     */
    public final void disableExpressionSwitch() {
        this.videoParams.expression_switch_ = false;
    }

    /**
     * {@link VideoParams#eye_classify_switch_}
     */
    public final void disableEyeClassify() {
        this.videoParams.eye_classify_switch_ = false;
    }

    /**
     * {@link VideoParams#beauty_switch_}
     */
    public final void disableBeauty() {
        this.videoParams.beauty_switch_ = false;
    }

    /**
     * {@link VideoParams#warp_type_}
     */
    public final void setWarpTypeDefault() {
        // Writes the fixed warp type value 9, replacing whatever was set before.
        this.videoParams.warp_type_ = 9;
    }

    /**
     * {@link VideoParams#warp_level1_}
     */
    public final void setWarpLevel1(float warpLevel1) {
        this.videoParams.warp_level1_ = warpLevel1;
    }

    /**
     * {@link VideoParams#warp_level2_}
     */
    public final void clearWarpLevel2() {
        // Resets only the second warp level to 0; the first keeps whatever setWarpLevel1 wrote.
        this.videoParams.warp_level2_ = 0.0F;
    }

    /**
     * {@link VideoParams#skin_switch_}
     */
    public final void enableSkin() {
        this.videoParams.skin_switch_ = true;
    }

    /**
     * {@link VideoParams#face_warp_gradual_switch_}
     */
    public final void disableFaceWarpGradual() {
        this.videoParams.face_warp_gradual_switch_ = false;
    }


    /**
     * {@link VideoParams#face_alignment_version_}
     */
    public final void setFaceAlignmentV2() {
        // Alignment version 2 and pose estimation type 1 below are fixed constants, not caller
        // inputs.
        this.videoParams.face_alignment_version_ = 2;
    }

    /**
     * {@link VideoParams#pose_estimation_type_}
     */
    public final void setPoseEstimationDefault() {
        this.videoParams.pose_estimation_type_ = 1;
    }

}
