/*
 * Module that sets one beauty item at a time, with a strength annotated to lie between 0 and 1.
 */
package com.galravan.beauty.module.beauty

import android.support.annotation.FloatRange
import com.galravan.beauty.module.IModule

/**
 * 美颜模块
 *
 */
interface IBeautyModule : IModule {

    fun setValue(type: SimpleBeautyType, @FloatRange(from = 0.0, to = 1.0) value: Float)
}
