package com.galravan.beauty.module

import com.mm.beauty.callback.RenderDispatcher
import com.mm.beauty.node.FilterObserver

/**
 * Owns the module chain: modules join and leave its root group through modifyOperator, frames enter
 * through renderOperator, and output gives what reached the chain's end.
 */
class FilterChainOperator {

    private val moduleChain = ModuleChain()

    private val modifyOperator = ModifyOperator()

    inner class ModifyOperator : FilterObserver by moduleChain.rootGroup {
        /**
         * Frees the GL objects of every filter in the chain; the next frame builds them again.
         */
        fun destroyChain() {
            moduleChain.headerTextureInputFilter.destroy()
            moduleChain.rootGroup.destroy()
            moduleChain.modulesEndFilter.destroy()
        }
    }

    class Output(val textureId: Int)

    fun modifyOperator(): ModifyOperator = modifyOperator

    fun renderOperator(): RenderDispatcher = moduleChain.headerTextureInputFilter

    fun output(): Output = Output(moduleChain.modulesEndFilter.outputTexture)
}
