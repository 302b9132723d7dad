/*
 * Receives beauty smoothness and level values, each annotated to lie between 0 and 1.
 */
package com.mm.beauty.listener

import android.support.annotation.FloatRange

interface BeautyParamListener {
    fun setSmoothness(@FloatRange(from = 0.0, to = 1.0) smoothness: Float)

    fun setBeautyLevel(@FloatRange(from = 0.0, to = 1.0) beautyLevel: Float)
}
