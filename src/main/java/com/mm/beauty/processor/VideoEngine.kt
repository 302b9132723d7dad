/*
 * Stores the state a video processing engine needs: a lazily created processor, render parameters,
 * frame holder, model paths and beauty values. It receives model paths through ModelPathReceiver
 * and smoothness and level through BeautyParamListener.
 */
package com.mm.beauty.processor

import com.mm.beauty.data.FrameHolder
import com.mm.beauty.data.RenderParams
import com.mm.beauty.listener.BeautyParamListener
import com.mm.beauty.listener.ModelPathReceiver
import com.momocv.videoprocessor.VideoProcessor
import java.io.File

class VideoEngine : BeautyParamListener, ModelPathReceiver {

    val videoProcessor by lazy { VideoProcessor() }
    val renderParams by lazy { RenderParams() }
    val frameHolder by lazy { FrameHolder() }
    var faModelPath: String? = null
    var fdModelPath: String? = null
    var modelLoaded: Boolean = false

    override fun setModelPaths(fa: String, fd: String) {
        // Paths are stored only when both files exist. Otherwise the previous paths and
        // modelLoaded stay unchanged.
        if (File(fa).exists() && File(fd).exists()) {
            this.faModelPath = fa
            this.fdModelPath = fd
            // Storing new paths resets modelLoaded, so the models count as not yet loaded.
            this.modelLoaded = false
        }
    }

    /**
     * JvmField exposes beautyLevel to Java as a plain public field without a getter or setter.
     */
    @JvmField var beautyLevel: Float = 0.0f
    private var smoothness: Float = 0.0f
    override fun setSmoothness(value: Float) {
        this.smoothness = value
    }

    override fun setBeautyLevel(value: Float) {
        this.beautyLevel = value
    }
}
