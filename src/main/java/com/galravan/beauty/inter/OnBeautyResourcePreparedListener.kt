/*
 * Callback that receives whether the beauty resources were prepared.
 */
package com.galravan.beauty.inter

/**
 * 资源准备结果回调
 */
interface OnBeautyResourcePreparedListener {
    fun onResult(isSucceed: Boolean)
}
