/*
 * Reports whether logging is enabled, reading the preference once at construction and ignoring the
 * value passed in.
 */
package com.mm.beauty.config

import com.mm.beauty.auth.Converter
import com.mm.beauty.util.BeautyPreferences

class LogState : Converter<Any?, Boolean> {

    private val logEnabled = BeautyPreferences.getBoolean("key_log_state")

    override fun convert(value: Any?): Boolean {
        return logEnabled
    }
}
