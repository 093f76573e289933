/*
 * Takes a CustomException and does nothing with it, so the error is dropped.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import com.custom.baselib.network.CustomException

internal object ResourceInfoErrorHandler : (CustomException) -> Unit {
    override fun invoke(exception: CustomException) {}
}
