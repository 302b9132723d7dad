/* Stand-in for the vendor's face engine (not available, not rebuilt): the input of GetWarpKeyPoints. */
package com.momocv.beauty;

public class BeautyWarpParams {
    public int image_width_;
    public int image_height_;
    public float scale_factor_;
    public boolean is_stable_;
    public boolean multifaces_switch_;
    public boolean fliped_show_;
    public int restore_degree_;
    public int rotate_degree_;
    public boolean face_warp_gradual_switch_;
    public int warp_type_;
    public float[] warp_level1_;
    public float[] warp_level2_;
    public XCameraWarpLevelParams[] warp_level_group_;
    public float[][] landmarks104_;
    public float[][] euler_angle_;
}
