/*
 * Camera source mode: it flips only for front-camera input and takes its rotation from the
 * constructor.
 */
package com.galravan.beauty.model.datamode

/**
 * 相机数据源模式，目前分为前后置。
 */
class CameraDataMode(val isFrontCamera: Boolean,
                     override val cameraRotationDegree: Int) : AbsSourceDataMode() {

    override val isNeedFlip: Boolean
        get() = isFrontCamera
}
