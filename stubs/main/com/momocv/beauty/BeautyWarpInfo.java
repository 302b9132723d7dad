/* Stand-in for the vendor's face engine (not available, not rebuilt): the output of GetWarpKeyPoints. */
package com.momocv.beauty;

public class BeautyWarpInfo {
    public float[] src_warp_points_;
    public float[] dst_warp_points_;
    public float[][] warped_landmarks68_;
    public float[][] warped_landmarks96_;
    public float[][] warped_landmarks104_;
}
