package com.mm.beauty.data;

/**
 * FilterChain forwards each frame to every filter in its chain that implements this.
 */
public interface FrameListener {
    /**
     * receives the frame data
     */
    void onFrameData(VideoFrameData frameData);
}
