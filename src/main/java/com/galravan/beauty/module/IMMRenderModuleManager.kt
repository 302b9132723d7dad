package com.galravan.beauty.module

import com.galravan.beauty.model.MMRenderFrameParams

/**
 * 贴纸模块管理者接口
 *
 */
interface IMMRenderModuleManager {

    /**
     * 本地特效资源等准备工作。
     */
    fun prepare(isCameraMode: Boolean)

    /**
     * 对每一帧图像桢进行处理后并返回。
     *
     * @param inputTexture 需要处理的图像桢
     * @param renderFrameParams 每一帧渲染的时候操作的一些 配置，旋转等
     *
     * @return 返回处理后的图像桢TextureId
     */
    fun renderFrame(inputTexture: Int, renderFrameParams: MMRenderFrameParams): Int

    /**
     * 注册任务模块
     */
    fun registerModule(module: IModule)

    /**
     * 反注册任务模块
     */
    fun unRegisterModule(module: IModule)

    /**
     * 销毁图层链
     */
    fun destroyModuleChain()

    /**
     * 内部SDK调用，释放整个SDK中资源。每次发生SDK重新初始化时候也会调用喔，
     * 通过销毁本人的moduleChain达到重新刷新配置的目的！
     */
    fun release()

}
