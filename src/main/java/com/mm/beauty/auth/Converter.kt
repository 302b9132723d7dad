/*
 * Generic one-way conversion from a Params value to a Result.
 */
package com.mm.beauty.auth

interface Converter<Params, Result> {

    fun convert(params: Params): Result
}
