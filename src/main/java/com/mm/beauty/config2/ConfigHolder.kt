/*
 * Holds shared converters; objectFilter defaults to a LogState that decides whether logging runs.
 */
package com.mm.beauty.config2

import com.mm.beauty.auth.Converter
import com.mm.beauty.config.LogState

object ConfigHolder {

    var filterCallback: Converter<String, Boolean>? = null

    var objectFilter: Converter<Any?, Boolean> = LogState()

}
