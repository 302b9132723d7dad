/* Stand-in for the vendor's face engine (not available, not rebuilt): per-frame video settings. */
package com.momocv.videoprocessor;

import com.momocv.FaceParams;

public class VideoParams extends FaceParams {
    public boolean expression_switch_;
    public boolean eye_classify_switch_;
    public boolean beauty_switch_;
    public boolean skin_switch_;
    public boolean face_warp_gradual_switch_;
    public int warp_type_;
    public float warp_level1_;
    public float warp_level2_;
    public int face_alignment_version_;
    public int pose_estimation_type_;
}
