/*
 * Holds whether detectors were prepared, null until DetectorCallback sets it.
 */
package com.mm.beauty.task

internal object ReadyCache {

    @JvmField
    var ready : Boolean? = null
}
