/*
 * Carries one video frame through the beauty chain: its size, orientation and pixel bytes, the
 * VideoInfo result it holds, and per-face arrays derived from that result. Callers set the frame
 * fields and populate videoInfo, then call updateFaces. updateFaces rebuilds faceInfos and the
 * matrix, rect, landmark and feature arrays from videoInfo.facesinfo_. FilterChain.onFrameData
 * hands this same object to every listening filter, so they all read the same arrays.
 */
package com.mm.beauty.data;

import com.momocv.SingleFaceInfo;
import com.momocv.videoprocessor.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public final class VideoFrameData {
    /**
     * mirrored
     */
    public boolean mirrored = false;
    /**
     * rotation
     */
    public int rotation = 0;
    /**
     * restore degree
     */
    public int restoreDegree = 0;
    /**
     * frame width
     */
    public int width = 0;
    /**
     * frame height
     */
    public int height = 0;
    /**
     * imageData
     */
    public byte[] imageData;
    /**
     * videoInfo
     */
    public VideoInfo videoInfo;
    /**
     * faceInfos
     */
    public List<FaceInfoHolder> faceInfos = new ArrayList<>();

    /**
     * face parameter, modelviewMatrix, projectionMatrix
     */
    float[][] modelviewMatrices, projectionMatrices;

    /**
     * warp
     */
    public float[] srcWarpPoints;
    public float[] dstWarpPoints;

    /**
     * face parameter, faceRect, original landmarks96, original faceRect
     */
    float[][] faceRects, origLandmarks96, origFaceRects;

    /**
     * face parameter, feature
     */
    byte[][] features;

    /**
     * Starts true; no method here changes it.
     */
    public boolean valid = true;

    /**
     * videoInfo is non-null after construction, which getFaceCount relies on.
     */
    public VideoFrameData() {
        videoInfo = new VideoInfo();
    }

    public final void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final void setRestoreDegree(int restoreDegree) {
        this.restoreDegree = restoreDegree;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public final int getFaceCount() {
        // Returns 0 when no face array is set.
        return videoInfo.facesinfo_ != null ? videoInfo.facesinfo_.length : 0;
    }

    public final VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * update face info
     */
    public final void updateFaces() {
        // faceInfos is cleared before the null check. A frame with no face data therefore ends
        // with an empty list, while the per-face arrays keep the previous call's contents.
        faceInfos.clear();

        //null check
        if (videoInfo == null || videoInfo.facesinfo_ == null) {
            return;
        }

        int length = videoInfo.facesinfo_.length;

        // Each row starts as 16 new floats, but the loop below replaces every row with the face's
        // own array reference.
        modelviewMatrices = new float[length][16];
        projectionMatrices = new float[length][16];

        faceRects = new float[length][4];
        origLandmarks96 = new float[length][4];
        origFaceRects = new float[length][4];

        // Warp points are shared references to VideoInfo's arrays, and they are taken even when
        // the face array has length 0.
        srcWarpPoints = videoInfo.src_warp_points_;
        dstWarpPoints = videoInfo.dst_warp_points_;

        //update face info
        for (int i = 0; i < length; i++) {
            FaceInfoHolder holder = new FaceInfoHolder();

            SingleFaceInfo faceInfo = videoInfo.facesinfo_[i];
            holder.faceInfo = faceInfo;
            // When faces_attributes_ is non-empty it needs an entry at each face index, or this
            // indexing throws ArrayIndexOutOfBoundsException.
            if (videoInfo.faces_attributes_ != null && videoInfo.faces_attributes_.length > 0) {
                holder.faceAttribute = videoInfo.faces_attributes_[i];
            }
            // add(i, ...) on the just-cleared list appends the faces in order.
            faceInfos.add(i, holder);

            modelviewMatrices[i] = faceInfo.modelview_matrix_;
            projectionMatrices[i] = faceInfo.projection_matrix_opengl_;
            faceRects[i] = faceInfo.face_rect_;
            origLandmarks96[i] = faceInfo.orig_landmarks_96_;
            origFaceRects[i] = faceInfo.orig_face_rect_;
            // Saves the detected 104-point landmarks before the warped set below can overwrite
            // landmarks_104_; this changes the SingleFaceInfo shared with videoInfo.
            faceInfo.orig_landmarks_104_ = faceInfo.landmarks_104_;
            // Each landmark set is replaced by its warped version only when the attribute provides
            // one, so a face without attributes keeps its detected landmarks.
            if (holder.faceAttribute != null && holder.faceAttribute.warped_landmarks68_ != null) {
                faceInfo.landmarks_68_ = videoInfo.faces_attributes_[i].warped_landmarks68_;
            }

            if (holder.faceAttribute != null && holder.faceAttribute.warped_landmarks96_ != null) {
                faceInfo.landmarks_96_ = videoInfo.faces_attributes_[i].warped_landmarks96_;
            }

            if (holder.faceAttribute != null && holder.faceAttribute.warped_landmarks104_ != null) {
                faceInfo.landmarks_104_ = videoInfo.faces_attributes_[i].warped_landmarks104_;
            }

            // Features are kept only when quality is 1 and the array is non-empty. The features
            // array is reallocated only when it is missing or shorter than the face count: with 3
            // faces and an existing 2-slot array, a new 3-slot array replaces it. Slots of faces
            // skipped this time may still hold earlier values.
            if (faceInfo.features_quality_ == 1 && faceInfo.features_ != null && faceInfo.features_.length > 0) {
                if (features == null || features.length < length) {
                    features = new byte[length][];
                }

                features[i] = faceInfo.features_;
            }
        }
    }
}
