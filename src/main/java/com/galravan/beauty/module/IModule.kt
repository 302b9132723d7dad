package com.galravan.beauty.module

import com.mm.beauty.node.FilterObserver

/**
 * 整个SDK能力由内部通过各个Module管理完成，将每个Module完成的能力注入整个模块链中，
 * IModule是整个SDK链的执行单元，但是它不像{@link IMMRender}负责所有的模块，而是更像一个
 * 代理抽象。
 *
 * 当SDK初始化完成后会初始化好 {@link RenderModuleManager}，当调用{@link registerModule}方法
 * 时候，会将每个具体需要工作的module注入到SDK所拥有的模块会话链中。
 *
 */
interface IModule {

    /**
     * 任务添加到整个模块链的调用
     *
     * @param filterObserver 注册方的选择监听器。
     */
    fun innerChainAdd(filterObserver: FilterObserver)

    /**
     * 任务从整个模块链中移除的调用
     *
     * @param filterObserver 注册方的选择监听器。
     */
    fun innerChainRemove(filterObserver: FilterObserver)

}
