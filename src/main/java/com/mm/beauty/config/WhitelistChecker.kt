/*
 * Converts an app id to true only when a whitelist is set and contains that id.
 */
package com.mm.beauty.config

import com.mm.beauty.auth.Converter

class WhitelistChecker : Converter<String, Boolean> {

    var whiteList: List<String>? = null

    override fun convert(appId: String): Boolean {
        return whiteList?.contains(appId) ?: false
    }
}
