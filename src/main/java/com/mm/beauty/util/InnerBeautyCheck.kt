package com.mm.beauty.util

import com.mm.beauty.auth.Converter
import com.mm.beauty.config2.ConfigHolder

/**
 * 内部美颜检测
 */
object InnerBeautyCheck {
    /**
     * 是否开启内部美颜
     */
    @JvmStatic
    fun isInnerBeautyEnabled(): Boolean {
        // Without a registered filter callback, inner beauty counts as disabled.
        if (ConfigHolder.filterCallback != null) {
            val converter: Converter<String, Boolean> = ConfigHolder.filterCallback!!
            // Looks up the "mm_inner_beau" key through the callback; a null answer makes the cast
            // throw.
            if (converter.convert("mm_inner_beau") as Boolean) {
                return true
            }
        }
        // Reached when no callback exists or it answered false.
        return false
    }
}
