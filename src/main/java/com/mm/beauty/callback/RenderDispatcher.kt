package com.mm.beauty.callback

import com.galravan.beauty.model.MMRenderFrameParams
import com.mm.beauty.data.FrameListener
import com.mm.beauty.data.VideoFrameData
import com.mm.beauty.effect.BaseFilter

class RenderDispatcher : BaseFilter(), FrameListener {

  fun render(texture: Int, renderFrameParams: MMRenderFrameParams, cvResult: VideoFrameData, ) {
    // Order matters here. Texture, size and frame data are all set before the filters are notified
    // of the texture.
    inputTexture = texture
    setWidth(renderFrameParams.filterWidth)
    setHeight(renderFrameParams.filterHeight)
    onFrameData(cvResult)

    notifyFilters()
  }


  fun notifyFilters() {
    synchronized(lock) {
      // A texture of zero is never forwarded, so the filters keep their previous texture.
      for (filter in listeners) if (filter != null && inputTexture != 0) filter.onFrameRendered(inputTexture, this, true)
    }
  }

  override fun onFrameData(videoFrame: VideoFrameData?) {
    synchronized(lock) {
      for (filter in listeners) {
        if (filter is FrameListener) filter.onFrameData(videoFrame)
      }
    }
  }
}
