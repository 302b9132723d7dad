/*
 * Contract that maps one parameter value to a returned result.
 */
package com.mm.beauty.task

internal interface Task<in Params, out Result>{
    fun execute(params: Params): Result
}
