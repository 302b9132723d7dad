package com.mm.beauty.effect

import com.mm.beauty.render.FramebufferRenderer

class LevelFilter : BaseFilter() {

  /**
   * Starts from the inherited inputLevel and is later replaced through onFrameRendered.
   */
  var level: Int = inputLevel
  override fun onFrameRendered(level: Int, framebuffer: FramebufferRenderer?, status: Boolean) {
    this.level = level
  }
}
