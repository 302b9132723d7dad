/*
 * Source mode for non-camera input that always reports no flip and zero rotation.
 */
package com.galravan.beauty.model.datamode

/**
 * 通用模式，主要为单独的场景需求而设计，比如通过自定义其他类型SurfaceTexture
 * 或者视频解码后的图像桢。
 */
class CommonDataMode : AbsSourceDataMode() {

    override val isNeedFlip: Boolean
        get() = false

    override val cameraRotationDegree: Int
        get() = 0

}
