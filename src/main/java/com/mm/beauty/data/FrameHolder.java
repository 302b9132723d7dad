/*
 * Wraps one MMFrame created at construction. Setters write its width, height, step, format, data
 * length and byte buffer directly, so callers fill the frame field by field and then pass on
 * getFrame().
 */
package com.mm.beauty.data;

import com.galravan.beauty.model.ImageFrame;
import com.momocv.MMFrame;

public final class FrameHolder {
    MMFrame frame;

    public FrameHolder() {
        this.frame = new MMFrame();
    }

    public final MMFrame getFrame() {
        return frame;
    }

    public final void setWidth(int width) {
        frame.width_ = width;
    }

    public final void setHeight(int height) {
        frame.height_ = height;
    }

    public final void setStep(int step) {
        frame.step_ = step;
    }

    public final void setFormat(int format) {
        frame.format_ = format;
    }

    public final void setDataLen(int dataLen) {
        frame.data_len_ = dataLen;
    }

    /**
     * Stores the array reference itself, so later changes to the caller's array show up in the
     * frame.
     */
    public final void setDataPtr(byte[] data) {
        frame.data_ptr_ = data;
    }

    ImageFrame imageFrame = null;
}
