package com.galravan.beauty.inter

import com.galravan.beauty.model.AuthResult

/**
 * 鉴权结果回调
 */
interface OnAuthenticationStateListener {
    /**
     * 回调鉴权是否成功
     */
    fun onResult(result: AuthResult)
}
