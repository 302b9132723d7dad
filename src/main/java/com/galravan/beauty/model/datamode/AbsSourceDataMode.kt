package com.galravan.beauty.model.datamode

/**
 * 当前渲染数据源数据模式的抽象描述，结合EGL环境进行一些特殊的适配。
 */
abstract class AbsSourceDataMode {

    /**
     * 输入Texture数据源是否需要水平翻转, 目前是只有前置摄像头才需要翻转。
     */
    abstract val isNeedFlip: Boolean

    /**
     * 旋转方向，ps：目前设计的镜像只发生在相机渲染模式中。
     */
    abstract val cameraRotationDegree: Int
}
