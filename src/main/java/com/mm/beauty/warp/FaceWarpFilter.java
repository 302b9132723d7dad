/*
 * Turns named level settings and per-face landmarks into the engine's warp parameters for the
 * face-reshaping filter. setWarpLevel stores levels in one of two places depending on warpType.
 * buildWarpParams picks the matching set when it fills the shared warpParams for each face. With
 * warpType 10, the face outline landmarks are first pushed outward on a copy; otherwise the
 * detected landmarks go in unchanged with only thin-face and big-eye levels. A warp runs only once
 * a frame with at least one face has arrived.
 */
package com.mm.beauty.warp;

import android.graphics.PointF;
import android.text.TextUtils;

import com.mm.beauty.data.VideoFrameData;
import com.momocv.SingleFaceInfo;
import com.momocv.beauty.BeautyWarpParams;
import com.momocv.beauty.XCameraWarpLevelParams;

/**
 * 美型滤镜
 */
public final class FaceWarpFilter extends AbstractWarpFilter {
    /**
     * Level group passed when warpType is not 10; it holds a freshly constructed
     * XCameraWarpLevelParams.
     */
    private final XCameraWarpLevelParams[] defaultLevelGroup = { new XCameraWarpLevelParams() };

    private float thinFaceLevel;
    private float bigEyeLevel;
    /**
     * One-element arrays, reused on each call, that carry the thin-face and big-eye levels.
     */
    private float[] warpLevel1 = new float[1];
    private float[] warpLevel2 = new float[1];
    private float[][] landmarks104;
    private float[][] eulerAngles;
    /**
     * Single-slot group that buildWarpParams points at levelParams.
     */
    private XCameraWarpLevelParams[] warpLevelGroup = new XCameraWarpLevelParams[1];
    private XCameraWarpLevelParams levelParams = new XCameraWarpLevelParams();

    @Override
    public void setWarpLevel(String type, float level) {
        if (TextUtils.isEmpty(type)) {
            return;
        }

        // Where a level is stored depends on warpType at call time, so enableFaceWarp must come
        // before setting levels. A thin_face level set earlier goes to thinFaceLevel and is not
        // read once warpType is 10. Unknown type names are ignored.
        if (warpType == 10) {
            switch (type) {
                case "big_eye":
                    levelParams.eye_size_ = level;
                    break;
                case "thin_face":
                    levelParams.mm_thin_face_ = level;
                    break;
                case "face_width":
                    levelParams.face_width_ = level;
                    break;
                case "jaw_shape":
                    levelParams.chin_width_ = level;
                    break;
                case "shorten_face":
                    levelParams.short_face_ = level;
                    break;
                case "chin_length":
                    levelParams.chin_length_ = level;
                    break;
                case "forehead":
                    levelParams.forehead_ud_ = level;
                    break;
                case "eye_tilt":
                    levelParams.eye_tilt_ratio_ = level;
                    break;
                case "eye_distance":
                    levelParams.eye_distance_ = level;
                    break;
                case "nose_lift":
                    levelParams.nose_lift_ = level;
                    break;
                case "nose_size":
                    levelParams.nose_size_ = level;
                    break;
                case "nose_width":
                    levelParams.nose_width_ = level;
                    break;
                case "nose_ridge_width":
                    levelParams.nose_ridge_width_ = level;
                    break;
                case "nose_tip_size":
                    levelParams.nose_tip_size_ = level;
                    break;
                case "lip_thickness":
                    levelParams.lip_thickness_ = level;
                    break;
                case "mouth_size":
                    levelParams.lip_size_ = level;
                    break;
            }
        } else {
            // Only these two types are kept in this mode; others are dropped.
            if ("thin_face".equals(type)) {
                this.thinFaceLevel = level;
            } else if ("big_eye".equals(type)) {
                this.bigEyeLevel = level;
            }
        }
    }

    @Override
    protected boolean shouldSkipWarp() {
        return frameData == null || frameData.getFaceCount() == 0;
    }

    @Override
    protected BeautyWarpParams buildWarpParams(VideoFrameData data, SingleFaceInfo faceInfo) {
        // Mutates and returns the one shared warpParams object, so values from earlier faces stay
        // unless overwritten here.
        BeautyWarpParams params = warpParams;
        params.image_width_ = data.width;
        params.image_height_ = data.height;
        // A positive scale_factor_ scales the size given to the engine, truncated to int: 1280x720
        // at 0.5 gives 640x360.
        if (params.scale_factor_ > 0) {
            params.image_width_ = (int) (data.width * params.scale_factor_);
            params.image_height_ = (int) (data.height * params.scale_factor_);
        }
        params.is_stable_ = true;
        params.multifaces_switch_ = true;
        params.fliped_show_ = data.mirrored;
        params.restore_degree_ = data.restoreDegree;
        params.rotate_degree_ = data.rotation;
        params.face_warp_gradual_switch_ = true;
        params.warp_type_ = warpType;

        //初始化
        if (landmarks104 == null) {
            // Allocated on first use from the first face's array lengths, so orig_landmarks_104_
            // and euler_angles_ must be non-null then. Later calls only replace row 0 by
            // reference.
            landmarks104 = new float[1][faceInfo.orig_landmarks_104_.length];
        }
        if (eulerAngles == null) {
            eulerAngles = new float[1][faceInfo.euler_angles_.length];
        }
        if (warpType == 10) {
            warpLevelGroup[0] = levelParams;
            // mapLandmarks104 expands a copy, so the face's own landmarks stay as detected.
            landmarks104[0] = mapLandmarks104(faceInfo.orig_landmarks_104_);
            params.warp_level_group_ = warpLevelGroup;
        } else {
            landmarks104[0] = faceInfo.orig_landmarks_104_;
            warpLevel1[0] = thinFaceLevel;
            warpLevel2[0] = bigEyeLevel;
            params.warp_level1_ = warpLevel1;
            params.warp_level2_ = warpLevel2;
            params.warp_level_group_ = defaultLevelGroup;
        }
        // Shares the face's own angle array rather than copying it.
        eulerAngles[0] = faceInfo.euler_angles_;

        params.landmarks104_ = landmarks104;
        params.euler_angle_ = eulerAngles;
        return params;
    }

    /**
     * 将脸部轮廓的前 18 个点以两端点的中点为中心向外扩展（修改副本，原数组不变）
     */
    private float[] mapLandmarks104(float[] point104) {
        // Null or empty input is returned as is.
        if (point104 == null || point104.length == 0) {
            return point104;
        }
        point104 = point104.clone();

        // x values sit at 0 to 103 and y values at 104 to 207, so point i is (point104[i],
        // point104[i + 104]). The centre is the midpoint of points 0 and 18.
        PointF point0 = new PointF(point104[0], point104[104]);
        PointF point18 = new PointF(point104[18], point104[122]);
        PointF center = new PointF((point0.x + point18.x) / 2, (point0.y + point18.y) / 2);
        for (int i = 0, count = 18; i < count ; i++){
            PointF point = new PointF(point104[i], point104[i + 104]);
            float w = 1.f;
            // The weight falls from 1.12 at i = 0 to 1.0 at i = 8, stays 1.0 at 9 and 10, then
            // rises to 1.105 at i = 17; point 18 itself is not moved. So the ends of the outline
            // move most and its middle stays put.
            if (i < 9) {
                w += (1 - (float) i / 8) * 0.12f;
            } else if(i > 9){
                w += (1 - (count - i) / 8f) * 0.12f;
            }

            // Scales the offset from the centre by w: with x = 100, centre x = 200 and w = 1.12,
            // the new x is 112 - 24 = 88, which is 12 units further out.
            point104[i] = w * point.x + (1.f - w) * center.x;
            point104[i + 104] = w * point.y + (1.f - w) * center.y;
        }

        return point104;
    }
}
