package com.mm.beauty.effect

import com.mm.beauty.render.FramebufferRenderer

class LevelFilter : BaseFilter() {

  /**
   * Starts from the inherited inputLevel and is later replaced through setLevel.
   */
  var level: Int = inputLevel
  override fun setLevel(level: Int, framebuffer: FramebufferRenderer?, status: Boolean) {
    this.level = level
  }
}
