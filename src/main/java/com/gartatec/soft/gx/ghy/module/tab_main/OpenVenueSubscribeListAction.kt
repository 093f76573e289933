/*
 * A no-argument function object that, when invoked, opens the venue subscription list at the app's
 * domain URL joined with scanData.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.module.sign.VenueSubscribeListActivity

internal class OpenVenueSubscribeListAction(
    private val scanData: String,
    private val fragment: MainFragment
) : () -> Unit {
    override fun invoke() {
        VenueSubscribeListActivity.start(
            fragment.mContext,
            App.instance.getDoMainUrl() + scanData
        )

    }
}
