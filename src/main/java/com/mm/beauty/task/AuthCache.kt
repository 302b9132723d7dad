/*
 * Holds the most recent AuthResult stored by AuthTask, null until then.
 */
package com.mm.beauty.task

import com.galravan.beauty.model.AuthResult

internal object AuthCache {

    @JvmField
    var authResult : AuthResult? = null
}
