package com.mm.beauty.warp;

/**
 * FaceWarpFilter ignores null, empty and unrecognized type names.
 */
public interface WarpLevelSetter {
    /**
     * 设置美型 level
     * @param type 美型类型，如 "thin_face"、"big_eye"
     * @param level 等级
     */
    void setWarpLevel(String type, float level);
}
