/*
 * Wraps a lambda as a function object whose invocation simply runs it.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

class DoShareAction(private val action: (() -> Unit)) : (() -> Unit) {
    override fun invoke() {
        action.invoke()
    }
}
