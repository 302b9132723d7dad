/*
 * Wraps an optional authentication listener: each result goes to the delegate first, and a failed
 * result is then reported to StatLog with a normalized error code.
 */
package com.mm.beauty.callback2

import com.galravan.beauty.Constants.ClientErrorCode
import com.galravan.beauty.inter.OnAuthenticationStateListener
import com.galravan.beauty.model.AuthResult
import com.mm.beauty.log.StatLog

class AuthStateForwarder(
    private val delegate: OnAuthenticationStateListener?
) : OnAuthenticationStateListener {
    override fun onResult(result: AuthResult) {
        // A null delegate only skips forwarding. Forwarding comes before reporting, so the
        // delegate sees every result even when it failed.
        delegate?.onResult(result)
        if (!result.isSucceed) {
            // 授权失败：-1003 原样上报，其余错误统一按 -1002 上报
            val code = if (result.code == ClientErrorCode.AuthDecodeError) {
                ClientErrorCode.AuthDecodeError
            } else {
                ClientErrorCode.AuthError
            }
            StatLog.reportError(code, result.msg)
        }
    }
}
