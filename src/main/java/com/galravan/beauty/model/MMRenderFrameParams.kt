package com.galravan.beauty.model

import com.galravan.beauty.model.datamode.AbsSourceDataMode

/**
 * 渲染一帧需要的参数
 */
class MMRenderFrameParams(
        var sourceDataMode: AbsSourceDataMode,
        var frameData: ByteArray,
        var sourceDataWidth: Int,
        var sourceDataHeight: Int,
        var filterWidth: Int,
        var filterHeight: Int,
        var dataFormat: Int)
