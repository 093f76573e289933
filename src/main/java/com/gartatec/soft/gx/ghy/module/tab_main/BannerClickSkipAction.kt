/*
 * Banner click handler that runs the jump to the bound banner's target inside the fragment's
 * checkRz callback.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

class BannerClickSkipAction(
    private val fragment: MainFragment,
    private val bannerModel: BannerModel,
) : (() -> Unit) {
    override fun invoke() {
        fragment.checkRz {
            fragment.doBannerJump(bannerModel)
        }
    }
}
