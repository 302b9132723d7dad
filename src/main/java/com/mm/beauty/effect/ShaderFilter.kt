package com.mm.beauty.effect

import android.opengl.GLES20.*
import com.mm.beauty.render.FramebufferRenderer

/**
 * A filter with shaders of its own. Its texel offsets are one texel of its size. With sources
 * registered through registerFilterLocation it takes one texture from each, bound as
 * inputImageTexture0..n-1 in registration order, and draws once all of a frame's inputs arrived.
 */
open class ShaderFilter : BaseFilter() {

    private val sources = ArrayList<FramebufferRenderer>()
    private var textures = IntArray(0)
    private var arrived = BooleanArray(0)

    fun registerFilterLocation(source: FramebufferRenderer) {
        sources.add(source)
        textures = IntArray(sources.size)
        arrived = BooleanArray(sources.size)
    }

    override fun onFrameRendered(texId: Int, renderer: FramebufferRenderer?, overlayDrawn: Boolean) {
        if (sources.isEmpty()) {
            super.onFrameRendered(texId, renderer, overlayDrawn)
            return
        }
        val index = sources.indexOf(renderer)
        if (index < 0) {
            return
        }
        textures[index] = texId
        arrived[index] = true
        if (arrived.all { it }) {
            arrived.fill(false)
            super.onFrameRendered(textures[0], renderer, overlayDrawn)
        }
    }

    override fun passShaderValues() {
        glUniform1f(glGetUniformLocation(program, "texelWidthOffset"), 1f / width)
        glUniform1f(glGetUniformLocation(program, "texelHeightOffset"), 1f / height)
        for (i in 1 until textures.size) {
            glActiveTexture(GL_TEXTURE0 + i)
            glBindTexture(GL_TEXTURE_2D, textures[i])
            glUniform1i(glGetUniformLocation(program, "inputImageTexture$i"), i)
        }
    }
}
