/* Stand-in for the vendor's face engine (not available, not rebuilt): one detected face (landmark sets
 * are x values followed by y values). */
package com.momocv;

public class SingleFaceInfo {
    public float[] face_rect_;
    public float[] orig_face_rect_;
    public float[] landmarks_68_;
    public float[] landmarks_96_;
    public float[] landmarks_104_;
    public float[] orig_landmarks_96_;
    public float[] orig_landmarks_104_;
    public float[] euler_angles_;
    public float[] modelview_matrix_;
    public float[] projection_matrix_opengl_;
    public int features_quality_;
    public byte[] features_;
}
