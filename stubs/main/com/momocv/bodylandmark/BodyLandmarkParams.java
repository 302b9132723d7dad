/* Stand-in for the vendor's face engine (not available, not rebuilt): body landmark settings (none used). */
package com.momocv.bodylandmark;

public class BodyLandmarkParams {
}
