/*
 * Drives the beauty render pipeline. prepare finds the two face models and, in camera mode, starts
 * the orientation sensor. registerModule and unRegisterModule attach modules to one shared filter
 * chain, and renderFrame runs face processing on each frame before rendering that chain;
 * destroyModuleChain and release tear things down. videoEngine is shared by all of these: it
 * receives model paths through modelPathHolder, loads the models lazily inside renderFrame, and is
 * the parameter listener for ParamRegistry modules. renderThreadId records the thread of the last
 * render, so destroyModuleChain can require that same thread.
 */
package com.mm.beauty.render2

import android.util.Log
import com.galravan.beauty.Constants.ClientErrorCode
import com.galravan.beauty.model.MMRenderFrameParams
import com.galravan.beauty.module.FilterChainOperator
import com.galravan.beauty.module.IMMRenderModuleManager
import com.galravan.beauty.module.IModule
import com.immomo.resdownloader.manager.ModelResourceManager
import com.mm.beauty.data.VideoFrameData
import com.mm.beauty.listener.ParamRegistry
import com.mm.beauty.log.MMFileLogger
import com.mm.beauty.log.StatLog
import com.mm.beauty.model.ModelPathHolder
import com.mm.beauty.model.ModelResourceCallback
import com.mm.beauty.orientation.DeviceRotationTracker
import com.mm.beauty.orientation.OrientationSensor
import com.mm.beauty.processor.VideoEngine
import com.mm.beauty.util.InnerBeautyCheck
import com.mm.mmutil.app.AppContext
import org.json.JSONObject
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * IMMRenderModuleManager 实现
 * */
class MMRenderModuleManager : IMMRenderModuleManager {

    /**
     * Created on first use. Registration, rendering and destruction all reach the chain through
     * its modify, render and output views.
     */
    private val filterChainOperator by lazy {
        FilterChainOperator()
    }
    /**
     * Modules in registration order, used to ignore duplicate registrations and unregistrations of
     * unknown modules.
     */
    private val modules by lazy { CopyOnWriteArrayList<IModule>() }
    private val videoEngine = VideoEngine()
    private val modelPathHolder = ModelPathHolder()

    /**
     * Set by prepare and true before it. It decides whether renderFrame reads a device angle and
     * whether release stops the orientation sensor.
     */
    private var cameraMode = true
    /**
     * Id of the thread that last called renderFrame. It is 0 when no frame has been rendered since
     * creation or since the last destroyModuleChain.
     */
    private var renderThreadId = 0L
    /**
     * Set only by prepare in camera mode; while it is null, renderFrame uses angle 0.
     */
    private var rotationSource: DeviceRotationTracker? = null

    /**
     * Reports logType 1 once per manager when logging is enabled. Wiring the listener here lets
     * prepare deliver model paths to videoEngine.
     */
    init {
        if (!StatLog.isLogDisabled()) {
            StatLog.reportLog(JSONObject().apply { put("logType", 1) })
        }

        modelPathHolder.listener = videoEngine
    }

    /**
     * Model paths are resolved first. If both files already exist, their absolute paths go
     * straight to the listener; otherwise both are requested through a ModelResourceCallback that
     * wraps modelPathHolder.
     */
    override fun prepare(isCameraMode: Boolean) {
        cameraMode = isCameraMode

        if (modelPathHolder.listener != null) {
            val faFilePath = ModelResourceManager.getInstance().getResource("mmcv_android_fa_model")
            val fdFilePath = ModelResourceManager.getInstance().getResource("mmcv_android_facedetect_model")
            // A null or missing file for either model, for example detection present but alignment
            // null, triggers a load of both names.
            if (fdFilePath == null || !fdFilePath.exists() || faFilePath == null || !faFilePath.exists()) {
                ModelResourceManager.getInstance().loadSource(
                    ModelResourceCallback(modelPathHolder),
                    "mmcv_android_fa_model",
                    "mmcv_android_facedetect_model"
                )
            } else {
                modelPathHolder.listener?.setModelPaths(faFilePath.absolutePath, fdFilePath.absolutePath)
            }
        }

        // Each call installs a new tracker as the sensor listener. The sensor is started only when
        // it is not already listening, so repeated prepare calls do not start it twice.
        if (isCameraMode) {
            // 相机模式下由屏幕方向传感器提供旋转角度
            rotationSource = DeviceRotationTracker().also { tracker ->
                OrientationSensor.getInstance(AppContext.getContext()).apply {
                    setListener(tracker)
                    if (!isListening()) {
                        start()
                    }
                }
            }
        }

    }

    /**
     * Camera mode comes from the last prepare, so a non-camera manager leaves the sensor singleton
     * alone. The file log is uploaded only when logging is enabled.
     */
    override fun release() {
        if (cameraMode) {
            val orientationSensor = OrientationSensor.getInstance(AppContext.getContext())
            if (orientationSensor.isListening()) {
                orientationSensor.stop()
            }
            OrientationSensor.destroy()
        }
        if (!StatLog.isLogDisabled()) {
            MMFileLogger.forceUpload()
        }
    }

    /**
     * Locks the same monitor as the synchronized register methods, so the chain is never destroyed
     * in the middle of a registration.
     */
    override fun destroyModuleChain() {
        synchronized(this) {
            // The thread check applies only after a render. On a mismatch the error is reported
            // and the exception is thrown before any state changes, so the chain stays intact.
            if (renderThreadId != 0L) {
                // 说明这个方法走过了 render 的流程，不然为 0
                if (renderThreadId != Thread.currentThread().id) {
                    // 线程 ID 不一致
                    StatLog.reportError(ClientErrorCode.DestroyThreadError, "未在渲染线程调用 destroyModuleChain")
                    throw IllegalThreadStateException("需要在渲染线程调用！")
                }
            }
            // After the reset, the next renderFrame from any thread starts a fresh thread binding.
            renderThreadId = 0L
            filterChainOperator.modifyOperator().destroyChain()
        }
    }

    override fun renderFrame(
        inputTexture: Int,
        renderFrameParams: MMRenderFrameParams
    ): Int {
        // A change of thread is only logged, not rejected; the new thread then becomes the
        // recorded one.
        if (renderThreadId != 0L && renderThreadId != Thread.currentThread().id) {
            Log.e("beauty-render", "和上一次渲染线程 ID 不一致，请检查逻辑")
        }

        renderThreadId = Thread.currentThread().id
        try {
            val currentAngle = if (cameraMode && rotationSource != null) {
                rotationSource!!.angle.toInt()
            } else {
                0
            }

            var videoFrameData: VideoFrameData? = null

            // With inner beauty off, videoFrameData stays null and the input texture is returned
            // unchanged.
            if (InnerBeautyCheck.isInnerBeautyEnabled()) {
                // 当前使用算法层模块
                if (!videoEngine.modelLoaded && videoEngine.fdModelPath != null && videoEngine.faModelPath != null) {
                    // Loading is attempted only while modelLoaded is false and both paths are set.
                    // Its result gates the processing below.
                    videoEngine.modelLoaded = videoEngine.videoProcessor.LoadModel(videoEngine.fdModelPath, videoEngine.faModelPath)
                }
                // If loading failed or the paths are not known yet, no frame data is built and the
                // input texture is returned. Loading is tried again on the next frame.
                if (videoEngine.modelLoaded) {
                    val videoFrame = VideoFrameData().apply {
                        width = renderFrameParams.sourceDataWidth
                        height = renderFrameParams.sourceDataHeight
                        rotation = currentAngle
                        restoreDegree = renderFrameParams.sourceDataMode.cameraRotationDegree
                        imageData = renderFrameParams.frameData
                        mirrored = renderFrameParams.sourceDataMode.isNeedFlip
                    }
                    // Format, size, bytes and row stride all come from the same params, so they
                    // describe a single buffer.
                    videoEngine.frameHolder.setFormat(renderFrameParams.dataFormat)
                    videoEngine.frameHolder.setWidth(renderFrameParams.sourceDataWidth)
                    videoEngine.frameHolder.setHeight(renderFrameParams.sourceDataHeight)
                    // wrap(...).array() returns the same frameData array, so the frame holder gets the
                    // caller's bytes without a copy.
                    videoEngine.frameHolder.setDataPtr(ByteBuffer.wrap(renderFrameParams.frameData).array())
                    videoEngine.frameHolder.setDataLen(renderFrameParams.frameData.size)
                    // 每行字节数：单通道按宽度，4 通道乘 4，3 通道乘 3
                    videoEngine.frameHolder.setStep(when (renderFrameParams.dataFormat) {
                        // Example: a width of 720 gives a stride of 720 for formats 17 and 18,
                        // 2880 for 4 and 5, and 2160 for 24 and 25. Any other format falls back to
                        // the width.
                        17,
                        18 -> renderFrameParams.sourceDataWidth

                        4,
                        5 -> renderFrameParams.sourceDataWidth * 4

                        24,
                        25 -> renderFrameParams.sourceDataWidth * 3

                        else -> renderFrameParams.sourceDataWidth
                    })

                    //设置角度 + 旋转。
                    videoEngine.renderParams.setRotateDegree((currentAngle + renderFrameParams.sourceDataMode.cameraRotationDegree) % 360)
                    // The rotate degree set just above adds the device angle to the camera angle
                    // modulo 360, so 270 and 180 give 90. The restore degree and flip use the
                    // camera's own values only.
                    videoEngine.renderParams.enableAsyncFaceDetect()
                    videoEngine.renderParams.setRestoreDegree(renderFrameParams.sourceDataMode.cameraRotationDegree)
                    videoEngine.renderParams.setFlipedShow(renderFrameParams.sourceDataMode.isNeedFlip)
                    // 设置固定值的控制参数
                    videoEngine.renderParams.setFov()
                    videoEngine.renderParams.setZFar()
                    videoEngine.renderParams.setZNear()
                    videoEngine.renderParams.disableExpressionSwitch()
                    // This is the only control in the list taken from videoEngine state rather
                    // than set by a fixed call.
                    videoEngine.renderParams.setWarpLevel1(videoEngine.beautyLevel)
                    videoEngine.renderParams.setWarpTypeDefault()
                    videoEngine.renderParams.disableBeauty()
                    videoEngine.renderParams.disableEyeClassify()
                    videoEngine.renderParams.clearWarpLevel2()
                    videoEngine.renderParams.setPoseEstimationDefault()
                    videoEngine.renderParams.enableSkin()
                    videoEngine.renderParams.disableFaceWarpGradual()
                    videoEngine.renderParams.setFaceAlignmentV2()

                    // All render params are set above, so getVideoParams must come last.
                    videoEngine.videoProcessor.ProcessFrame(
                        videoEngine.frameHolder.getFrame(),
                        videoEngine.renderParams.getVideoParams(),
                        videoFrame.videoInfo
                    )
                    // Faces are refreshed from videoInfo after processing, so the filter chain
                    // gets this frame's detection results.
                    videoFrame.updateFaces()
                    videoFrameData = videoFrame
                }
            }

            if (videoFrameData == null) {
                return inputTexture
            }
            filterChainOperator.renderOperator().render(inputTexture, renderFrameParams, videoFrameData)
        } catch (e: Throwable) {
            // Any throw from model loading, processing or chain rendering ends up here, and the
            // caller gets the unprocessed input texture back.
            StatLog.reportError(ClientErrorCode.RenderError, e.message)
            return inputTexture
        }
        // On success the caller gets the chain output texture instead of inputTexture.
        return filterChainOperator.output().textureId
    }

    /**
     * Synchronized with unRegisterModule, so the membership check, the chain change and the list
     * update happen as one step.
     */
    @Synchronized
    override fun registerModule(module: IModule) {
        // Registering the same module again does nothing, so it never joins the chain twice.
        if (modules.contains(module)) {
            return
        }

        // ParamRegistry modules get videoEngine as their listener before they join the chain.
        if (module is ParamRegistry) {
            module.registerParamListener(videoEngine)
        }
        // The module is added to the chain before it is recorded in the list.
        module.innerChainAdd(filterChainOperator.modifyOperator())
        modules.add(module)
    }

    @Synchronized
    override fun unRegisterModule(module: IModule) {
        // Unknown modules are ignored. The module is removed from the chain before it is removed
        // from the list.
        if (modules.contains(module)) {
            module.innerChainRemove(filterChainOperator.modifyOperator())
            modules.remove(module)
        }
    }
}
