package com.mm.beauty.effect

import com.mm.beauty.data.FrameListener
import com.mm.beauty.data.VideoFrameData
import com.mm.beauty.render.FramebufferRenderer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A group of filters that acts as one filter: frames from outside go to its initial filters, and
 * what its terminal filters draw goes on to the group's own targets.
 */
open class FilterNode : BaseFilter(), FrameListener {

    @JvmField
    protected val initialFilters = CopyOnWriteArrayList<BaseFilter>()

    @JvmField
    protected val terminalFilters = CopyOnWriteArrayList<BaseFilter>()

    @JvmField
    protected val memberFilters = CopyOnWriteArrayList<BaseFilter>()

    fun registerInitialFilter(filter: BaseFilter) {
        initialFilters.addIfAbsent(filter)
        memberFilters.addIfAbsent(filter)
    }

    fun registerFilter(filter: BaseFilter) {
        memberFilters.addIfAbsent(filter)
    }

    fun registerTerminalFilter(filter: BaseFilter) {
        terminalFilters.addIfAbsent(filter)
        memberFilters.addIfAbsent(filter)
    }

    override fun onFrameRendered(texId: Int, renderer: FramebufferRenderer?, overlayDrawn: Boolean) {
        if (renderer != null && terminalFilters.contains(renderer)) {
            // The group's targets see the group as the source, at the size its terminal drew.
            width = renderer.width
            height = renderer.height
            synchronized(lock) {
                for (target in listeners) {
                    target?.onFrameRendered(texId, this, overlayDrawn)
                }
            }
        } else {
            for (filter in initialFilters) {
                filter.onFrameRendered(texId, renderer, overlayDrawn)
            }
        }
    }

    /** A group draws nothing, so it makes no framebuffer. */
    override fun onSizeChanged() {
    }

    override fun onFrameData(frameData: VideoFrameData?) {
        for (filter in memberFilters) {
            if (filter is FrameListener) {
                filter.onFrameData(frameData)
            }
        }
    }

    override fun destroy() {
        for (filter in memberFilters) {
            filter.destroy()
        }
        super.destroy()
    }
}
