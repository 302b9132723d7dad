package com.galravan.beauty.module.beauty

/**
 * 美颜目前支持的几个项配置
 *
 */
enum class SimpleBeautyType(val type: String) {
    /** 美白 */
    SKIN_WHITENING("skin_whitening"),
    /** 磨皮 */
    SKIN_SMOOTH("skin_smooth"),
    /** 大眼 */
    BIG_EYE("big_eye"),
    /** 瘦脸 */
    THIN_FACE("thin_face"),
    /** 红润 */
    RUDDY("ruddy")
}
