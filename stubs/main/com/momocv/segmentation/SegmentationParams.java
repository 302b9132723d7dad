/* Stand-in for the vendor's face engine (not available, not rebuilt): segmentation settings (none used). */
package com.momocv.segmentation;

public class SegmentationParams {
}
