/*
 * Receives the file paths of the fa and fd models together.
 */
package com.mm.beauty.listener

interface ModelPathReceiver {
    fun setModelPaths(faPath: String, fdPath: String)
}
