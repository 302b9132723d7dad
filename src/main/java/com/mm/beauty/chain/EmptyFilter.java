/*
 * Final BaseFilter subclass that adds nothing beyond what the base constructor sets up.
 */
package com.mm.beauty.chain;

import com.mm.beauty.effect.BaseFilter;

public final class EmptyFilter extends BaseFilter {
    public EmptyFilter() {
        super();
    }
}
