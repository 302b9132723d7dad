/*
 * Groups several filters by passing the given list on to FilterList.
 */
package com.mm.beauty.effect

class FilterGroup(filters: List<BaseFilter>) : FilterList(filters)
