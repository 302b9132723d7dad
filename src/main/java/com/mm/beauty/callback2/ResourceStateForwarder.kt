/*
 * Wraps an optional resource-prepared listener, forwarding each result and then reporting any
 * failure to StatLog under the CV download error code with a fixed message.
 */
package com.mm.beauty.callback2

import com.galravan.beauty.Constants.ClientErrorCode
import com.galravan.beauty.inter.OnBeautyResourcePreparedListener
import com.mm.beauty.log.StatLog

class ResourceStateForwarder(
    private val delegate: OnBeautyResourcePreparedListener?
) : OnBeautyResourcePreparedListener {
    override fun onResult(isSucceed: Boolean) {
        delegate?.onResult(isSucceed)
        if (!isSucceed) {
            StatLog.reportError(ClientErrorCode.CVDownloadError, "cv 下载错误")
        }
    }
}
