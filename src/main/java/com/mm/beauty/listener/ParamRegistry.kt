/*
 * Accepts a BeautyParamListener to register for beauty parameter updates.
 */
package com.mm.beauty.listener

interface ParamRegistry {
    fun registerParamListener(listener: BeautyParamListener)
}
