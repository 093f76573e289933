/*
 * Fetches home data for cityCode on the IO dispatcher and hides the custom loader. It then refills
 * the fragment's banners, sign section, both column lists and category data from the response.
 * Nothing is updated when the response carries no data.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.custom.baselib.network.HttpRepository
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import com.gartatec.soft.gx.ghy.network.Api
import kotlinx.coroutines.withContext

suspend fun MainFragment.loadHomeData() {
    val response = withContext(io) {
        HttpRepository.getApiService(Api::class.java).getHomeData(cityCode)
    }
    hideCustomLoading()
    response.data?.let {
        // Clearing before addAll replaces the previous load's banners rather than appending, so
        // repeated loads don't duplicate items.
        topBannerData.clear()
        topBannerData.addAll(it.topBannerList)
        banner?.setDatas(topBannerData)

        beltBannerData.clear()
        beltBannerData.addAll(it.beltBannerList)
        // An empty belt list hides the belt banner with GONE, so it takes no layout space.
        if (beltBannerData.isNotEmpty()) {
            beltBanner?.visibility = View.VISIBLE
            beltBanner?.setDatas(beltBannerData)
        } else {
            beltBanner?.visibility = View.GONE
        }

        // With a sign status present, the sign layout is hidden, its name goes into tv_sign, and
        // the model is stored on the host MainActivity.
        it.signStatus?.let { signStatusModel ->
            view!!.findViewById<ConstraintLayout>(R.id.main_sign_cl).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_sign).text = signStatusModel.name
            (activity as MainActivity).signStatusModel = signStatusModel
        }

        firstColumnData = it.topColumnList
        columnAdapter.setList(firstColumnData)

        secondColumnData = it.secondColumnList
        // Each second-row icon is evicted from Fresco's disk cache before binding, so it is
        // fetched again rather than read from disk.
        for (columnModel in secondColumnData) {
            Phoenix.evictFromDiskCache(columnModel.icon)
        }
        column1Adapter.setList(secondColumnData)

        // Category data is loaded only when the response includes it.
        it.columnCategoryData?.let(this::loadCategoryData)
    }
}
