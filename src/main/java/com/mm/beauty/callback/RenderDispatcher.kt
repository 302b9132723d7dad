package com.mm.beauty.callback

import com.galravan.beauty.model.MMRenderFrameParams
import com.mm.beauty.data.FrameListener
import com.mm.beauty.data.VideoFrameData
import com.mm.beauty.effect.BaseFilter

class RenderDispatcher : BaseFilter(), FrameListener {

  fun render(level: Int, renderFrameParams: MMRenderFrameParams, cvResult: VideoFrameData, ) {
    // Order matters here. Level, size and frame data are all set before the filters are notified
    // of the level.
    inputLevel = level
    setWidth(renderFrameParams.filterWidth)
    setHeight(renderFrameParams.filterHeight)
    onFrameData(cvResult)

    notifyFilters()
  }


  fun notifyFilters() {
    synchronized(lock) {
      // A level of zero is never forwarded, so the filters keep their previous level.
      for (filter in listeners) if (filter != null && inputLevel != 0) filter.onFrameRendered(inputLevel, this, true)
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
