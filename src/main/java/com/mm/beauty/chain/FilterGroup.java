/*
 * Holds an ordered set of filters and joins them into one pipeline node. addFilters makes each
 * filter a render target of the one before it and registers the first, middle and last filters
 * with the FilterNode base. It also points the last filter at this group, so the chain's output
 * leaves through the group.
 */
package com.mm.beauty.chain;

import com.mm.beauty.data.VideoFrameData;
import com.mm.beauty.effect.BaseFilter;
import com.mm.beauty.effect.FilterNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FilterGroup extends FilterNode {
    List<BaseFilter> filters = new CopyOnWriteArrayList<>();

    /**
     * Empty here; FilterChain overrides it to forward frame data to its stages.
     */
    public @Override void onFrameData(VideoFrameData frameData) {
    }

    /**
     * An empty list leaves the group unchanged.
     */
    protected final void addFilters(List<BaseFilter> filterList) {
        int count = filterList.size();
        if (count > 0) {
            BaseFilter first = filterList.get(0);
            BaseFilter last = filterList.get(count - 1);
            registerInitialFilter(first);
            BaseFilter before = null;
            for (int i = 0; i < count; i++) {
                BaseFilter filter = filterList.get(i);
                filter.enableOverlay();

                if (before != null) {
                    before.addTarget(filter);
                }

                // Only middle filters are registered as inner, because the first and last are set
                // through registerInitialFilter and registerTerminalFilter.
                if (i > 0 && i < count - 1) {
                    registerFilter(filter);
                }

                before = filter;
            }

            // The chain ends at the group itself. With a single filter, first and last are the
            // same object, so that filter is registered as both initial and terminal.
            last.addTarget(this);
            registerTerminalFilter(last);
            this.filters.addAll(filterList);
        }
    }
}
