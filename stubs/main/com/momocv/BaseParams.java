/* Stand-in for the vendor's face engine (not available, not rebuilt): the frame orientation settings. */
package com.momocv;

public class BaseParams {
    public int rotate_degree_;
    public int restore_degree_;
    public boolean fliped_show_;
}
