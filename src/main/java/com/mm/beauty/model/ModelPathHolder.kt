/*
 * Holds the optional receiver that is given model paths once they are resolved.
 */
package com.mm.beauty.model

import com.mm.beauty.listener.ModelPathReceiver

class ModelPathHolder {

    var listener: ModelPathReceiver? = null
}
