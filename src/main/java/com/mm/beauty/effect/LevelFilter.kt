package com.mm.beauty.effect

import com.mm.beauty.render.FramebufferRenderer

class LevelFilter : BaseFilter() {

  /**
   * Starts from the inherited inputTexture and is later replaced through onFrameRendered.
   */
  var outputTexture: Int = inputTexture
  override fun onFrameRendered(texId: Int, renderer: FramebufferRenderer?, overlayDrawn: Boolean) {
    this.outputTexture = texId
  }
}
