/*
 * Reduces a detector-preparation map of per-id flags to one pass/fail result, logs an error when
 * it fails, and passes the result to the optional listener.
 */
package com.galravan.beauty

import com.galravan.beauty.inter.OnBeautyResourcePreparedListener
import com.immomo.cvcenter.interfaces.DetectorListener.OnDetectorPreparedListener
import com.mm.beauty.log.StatLog

internal class DetectorPreparedCallback constructor(private val listener: OnBeautyResourcePreparedListener?)
    : OnDetectorPreparedListener {

    override fun onPrepared(map: MutableMap<Int, Boolean>) {

        // An empty map counts as failure; otherwise every value must be true, so {1: true, 2:
        // false} gives false.
        var result = !map.isEmpty()

        for ((_, value) in map) {
            result = result && value
        }

        if (!result) {
            StatLog.reportError(Constants.ClientErrorCode.CVDownloadError, "CV 下载错误!")
        }

        listener?.onResult(result)
    }
}
