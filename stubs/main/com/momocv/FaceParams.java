/* Stand-in for the vendor's face engine (not available, not rebuilt): face detection settings. */
package com.momocv;

public class FaceParams extends BaseParams {
    public boolean asynchronous_face_detect_;
    public double fov_;
    public double zFar_;
    public double zNear_;
}
