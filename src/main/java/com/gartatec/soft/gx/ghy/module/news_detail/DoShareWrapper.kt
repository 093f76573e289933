/*
 * Wraps a no-argument function so that invoking the wrapper simply calls it.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

internal class DoShareWrapper(private val function: () -> Unit) : () -> Unit {
    override fun invoke() {
        function.invoke()
    }
}
