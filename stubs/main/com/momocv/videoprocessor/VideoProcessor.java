/* Stand-in for the vendor's face engine (not available, not rebuilt): LoadModel only checks that both
 * model files exist; ProcessFrame finds no faces. */
package com.momocv.videoprocessor;

import com.momocv.MMFrame;

import java.io.File;

public class VideoProcessor {
    public boolean LoadModel(String first, String second) {
        return first != null && second != null && new File(first).isFile() && new File(second).isFile();
    }

    /** Finds no faces: info.facesinfo_ and info.faces_attributes_ are left empty; returns false. */
    public boolean ProcessFrame(MMFrame frame, VideoParams params, VideoInfo info) {
        if (info != null) {
            info.facesinfo_ = null;
            info.faces_attributes_ = null;
        }
        return false;
    }
}
