/*
 * Reduces the detector preparation map to one ready flag, stores it in ReadyCache and passes it to
 * the listener, reporting an error when not ready.
 */
package com.mm.beauty.task

import com.galravan.beauty.Constants.ClientErrorCode
import com.galravan.beauty.inter.OnBeautyResourcePreparedListener
import com.immomo.cvcenter.interfaces.DetectorListener.OnDetectorPreparedListener
import com.mm.beauty.log.StatLog

internal class DetectorCallback(val listener: OnBeautyResourcePreparedListener?) :
    OnDetectorPreparedListener {


    override fun onPrepared(detectorHashMap: MutableMap<Int, Boolean>) {
        // An empty map counts as not prepared, and otherwise every entry must be true.
        var prepared = !detectorHashMap.isEmpty()
        for ((_, value) in detectorHashMap) {
            prepared = prepared && value
        }

        ReadyCache.ready = prepared

        if(!prepared){
            StatLog.reportError(ClientErrorCode.CVDownloadError,"CV 下载错误!")
        }

        listener?.onResult(prepared)
    }

}
