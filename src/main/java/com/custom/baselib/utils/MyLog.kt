/*
 * Forwards debug messages and JSON strings to the Logger library.
 */
package com.custom.baselib.utils

import com.orhanobut.logger.Logger

object MyLog {

    fun d(any: Any) {
        Logger.d(any)
    }

    fun json(json:String){
        Logger.json(json)
    }
}
