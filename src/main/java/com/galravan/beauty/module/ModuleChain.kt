/*
 * Builds a fixed filter pipeline in which the RenderDispatcher feeds the root FilterGroup, and
 * that group feeds the closing LevelFilter. The root group starts with one EmptyFilter. Because
 * init links all three, every lazy value is created when the chain is constructed.
 */
package com.galravan.beauty.module

import com.mm.beauty.callback.RenderDispatcher
import com.mm.beauty.chain.EmptyFilter
import com.mm.beauty.effect.FilterGroup
import com.mm.beauty.effect.LevelFilter

class ModuleChain {
    val rootGroup: FilterGroup by lazy {
        FilterGroup(listOf(EmptyFilter()))
    }

    val headerTextureInputFilter by lazy {
        RenderDispatcher()
    }

    val modulesEndFilter by lazy {
        LevelFilter()
    }

    init {
        // 输入 -> 模块根组 -> 结束滤镜
        headerTextureInputFilter.addTarget(rootGroup)
        rootGroup.addTarget(modulesEndFilter)
    }
}
