/*
 * Declares adding and removing a BaseFilter on whatever implements it.
 */
package com.mm.beauty.node

import com.mm.beauty.effect.BaseFilter

interface FilterObserver {
    fun removeFilter(filter: BaseFilter)
    fun addFilter(filter: BaseFilter)
}
