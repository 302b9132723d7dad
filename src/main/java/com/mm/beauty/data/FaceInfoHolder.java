/*
 * Pairs one detected face's info with its optional attributes; VideoFrameData.updateFaces fills
 * both.
 */
package com.mm.beauty.data;

import com.momocv.SingleFaceInfo;
import com.momocv.videoprocessor.FaceAttribute;

public final class FaceInfoHolder {
    public SingleFaceInfo faceInfo;
    FaceAttribute faceAttribute;
}
