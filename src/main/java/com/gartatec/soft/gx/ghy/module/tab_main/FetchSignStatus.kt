/*
 * Shows the loading indicator and queries sign status for the url on the IO dispatcher. It then
 * hides the indicator and opens SignActivity with the returned data.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.module.sign.SignActivity
import com.gartatec.soft.gx.ghy.network.Api
import kotlinx.coroutines.withContext

suspend fun MainFragment.fetchSignStatus(url: String) {
    showLoading()
    val response = withContext(io) {
        HttpRepository.getApiService(Api::class.java).checkSignStatus(url)
    }
    hideLoading()
    // When the response has null data, no screen is opened.
    response.data?.let {
        SignActivity.start(mContext, it)
    }
}
