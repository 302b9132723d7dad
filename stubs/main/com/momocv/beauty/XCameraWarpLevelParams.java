/* Stand-in for the vendor's face engine (not available, not rebuilt): the face-shape levels of one face. */
package com.momocv.beauty;

public class XCameraWarpLevelParams {
    public float eye_size_;
    public float mm_thin_face_;
    public float face_width_;
    public float chin_width_;
    public float short_face_;
    public float chin_length_;
    public float forehead_ud_;
    public float eye_tilt_ratio_;
    public float eye_distance_;
    public float nose_lift_;
    public float nose_size_;
    public float nose_width_;
    public float nose_ridge_width_;
    public float nose_tip_size_;
    public float lip_thickness_;
    public float lip_size_;
}
