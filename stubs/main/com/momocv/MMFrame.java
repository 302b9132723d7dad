/* Stand-in for the vendor's face engine (not available, not rebuilt): one camera frame handed to
 * VideoProcessor.ProcessFrame. */
package com.momocv;

public class MMFrame {
    public int width_;
    public int height_;
    public int step_;
    public int format_;
    public int data_len_;
    public byte[] data_ptr_;
}
