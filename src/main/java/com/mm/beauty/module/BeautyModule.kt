package com.mm.beauty.module

import com.galravan.beauty.module.beauty.IBeautyModule
import com.galravan.beauty.module.beauty.SimpleBeautyType
import com.mm.beauty.chain.FilterChain
import com.mm.beauty.listener.BeautyParamListener
import com.mm.beauty.listener.ParamRegistry
import com.mm.beauty.node.FilterObserver
import com.mm.beauty.render.FramebufferRenderer
import com.mm.beauty.util.InnerBeautyCheck
import com.mm.mmutil.app.AppContext

/**
 * 美颜模块实现类
 *
 * 使用示例：
 * 创建 BeautyModule 对象，通过 MMRenderModuleManager 注册
 * 调用 setValue 设置美颜参数
 */
class BeautyModule : FilterChain(AppContext.getContext()), IBeautyModule,
    ParamRegistry {

    private var faceAdjustController: BeautyParamListener? = null

    init {
        flushBeauty()
    }

    /**
     * BIG_EYE and THIN_FACE also reach the registered listener, if any. Every type then sets the
     * chain level by its type id.
     */
    override fun setValue(type: SimpleBeautyType, value: Float) {
        when (type) {
            SimpleBeautyType.BIG_EYE -> {
                faceAdjustController?.setSmoothness(value)
            }
            SimpleBeautyType.THIN_FACE -> {
                faceAdjustController?.setBeautyLevel(value)
            }
            else -> {}
        }
        setEffectLevel(type.type, value)
    }

    override fun registerParamListener(listener: BeautyParamListener) {
        faceAdjustController = listener
    }

    /**
     * With inner beauty enabled, the parent class dispatches. Otherwise a frame without a renderer is dropped.
     */
    override fun onFrameRendered(texId: Int, renderer: FramebufferRenderer?, overlayDrawn: Boolean) {
        if (InnerBeautyCheck.isInnerBeautyEnabled()) {
            super.onFrameRendered(texId, renderer, overlayDrawn)
            return
        }
        if (renderer == null) {
            return
        }
        // The size is set before listeners are notified under lock, so they read this
        // frame's dimensions.
        setWidth(renderer.width)
        setHeight(renderer.height)
        synchronized(lock) {
            for (target in listeners) {
                target.onFrameRendered(texId, this, overlayDrawn)
            }
        }
    }


    /**
     * Adding and removing pass this chain itself to the operator.
     */
    override fun innerChainAdd(filterObserver: FilterObserver) {
        filterObserver.addFilter(this)
    }

    override fun innerChainRemove(filterObserver: FilterObserver) {
        filterObserver.removeFilter(this)
    }
}
