/* Stand-in for the vendor's face engine (not available, not rebuilt): a face's warped landmarks. */
package com.momocv.videoprocessor;

public class FaceAttribute {
    public float[] warped_landmarks68_;
    public float[] warped_landmarks96_;
    public float[] warped_landmarks104_;
}
