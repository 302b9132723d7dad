package com.mm.beauty.effect

import com.mm.beauty.node.FilterObserver
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Filters linked one after another in list order: the first is the group's initial filter and the
 * last its terminal one. Filters can be appended and taken out while the group is in use.
 */
open class FilterList(filters: List<BaseFilter>) : FilterNode(), FilterObserver {

    private val chain = CopyOnWriteArrayList<BaseFilter>()

    init {
        filters.forEach { addFilter(it) }
    }

    @Synchronized
    override fun addFilter(filter: BaseFilter) {
        val last = chain.lastOrNull()
        if (last == null) {
            registerInitialFilter(filter)
        } else {
            last.removeListener(this)
            terminalFilters.remove(last)
            last.addTarget(filter)
        }
        filter.addTarget(this)
        registerTerminalFilter(filter)
        chain.add(filter)
    }

    @Synchronized
    override fun removeFilter(filter: BaseFilter) {
        val index = chain.indexOf(filter)
        if (index < 0) {
            return
        }
        val previous = chain.getOrNull(index - 1)
        val next = chain.getOrNull(index + 1)
        filter.removeListener(next ?: this)
        chain.removeAt(index)
        initialFilters.remove(filter)
        terminalFilters.remove(filter)
        memberFilters.remove(filter)
        if (previous == null) {
            next?.let { registerInitialFilter(it) }
        } else {
            previous.removeListener(filter)
            previous.addTarget(next ?: this)
            if (next == null) {
                registerTerminalFilter(previous)
            }
        }
    }
}
