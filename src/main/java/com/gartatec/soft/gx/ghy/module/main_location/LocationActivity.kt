/*
 * Lets the user pick a city, either from a one-shot high-accuracy device location or from a list
 * fetched from a district web service. It then stores the chosen name and code in the disk cache,
 * posts a city-change event and closes. Location results and list taps both write the shared
 * cityName and cityCode fields, and choose commits whichever pair is current.
 */
package com.gartatec.soft.gx.ghy.module.main_location

import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.singleClick
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.google.gson.Gson
import kotlinx.android.synthetic.main.layout_location.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * desc   :选择城市
 */

class LocationActivity : BaseActivityImpl() {
    override fun getContentRes(): Int {
        return R.layout.layout_location
    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }

    /**
     * Defaults that stay in effect until a successful location fix or a list tap replaces them.
     */
    private var cityName = "南宁"
    private var cityCode = "450100"

    /**
     * Must run before init, which uses the lateinit adapter and location client created here.
     */
    override fun initData() {
        initLocationService()
        cityData = mutableListOf()
        cityAdapter = LocationCityAdapter(cityData)
        // A tap replaces the current pair with that row's values and commits at once, overriding
        // any located city.
        cityAdapter.setOnItemClickListener { _, _, position ->
            cityName = cityData[position].cityName
            cityCode = cityData[position].cityCode
            choose()
        }
    }


    override fun init() {
        setTitle("位置")
        city_rv.layoutManager = LinearLayoutManager(mContext)
        city_rv.adapter = cityAdapter
        mLocationClient.startLocation()
        tv_location.singleClick(800L) {
            // isSuccess only turns true after a fix with a non-empty city and error code 0, so
            // until then a tap restarts locating instead of committing the defaults.
            if (!isSuccess) {
                tv_location.text = "正在定位"
                mLocationClient.startLocation()
            } else {
                choose()
            }
        }

        getCityList()
    }


    /**
     * The cache is written before the event is posted, so the new values are already stored when
     * the event goes out.
     */
    private fun choose() {
        CacheDiskStaticUtils.put("CITY_NAME", cityName)
        CacheDiskStaticUtils.put("CITY_KEY", cityCode)
        EventBus.getDefault().post(EventType(MyConstants.CHANGE_CITY_REFRESH))
        finish()
    }


    private var isSuccess = false
    private lateinit var cityData: MutableList<CityModel>
    private lateinit var cityAdapter: LocationCityAdapter
    private lateinit var mLocationClient: AMapLocationClient
    private fun initLocationService() {
        mLocationClient = AMapLocationClient(mContext)
        val locationListener =
            AMapLocationListener { location ->
                if (null != location) {
                    locationCallback(location)
                }
            }
        mLocationClient.setLocationListener(locationListener)
        // Because of the single-shot options, each startLocation call yields one result, which is
        // why the retry tap calls startLocation again.
        val mLocationOption = AMapLocationClientOption()
        //高精度模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //启用单次定位
        mLocationOption.isOnceLocation = true
        //启用单次精准定位
        mLocationOption.isOnceLocationLatest = true
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
    }


    private fun locationCallback(aMapLocation: AMapLocation) {
        // An empty city and a non-zero error code are handled the same way: the fix counts as
        // failed and cityName and cityCode keep their previous values.
        if (aMapLocation.city.isNotEmpty()) {
            if (aMapLocation.errorCode == 0) {
                isSuccess = true
                tv_location.text = aMapLocation.city
                // Keeps the first four characters of adCode and appends two zeros, e.g. 123456
                // becomes 123400.
                cityCode = (aMapLocation.adCode.substring(0, 4) + "00")
                cityName = aMapLocation.city
            } else {
                isSuccess = false
                tv_location.text = "点击重试"
            }
        } else {
            isSuccess = false
            tv_location.text = "点击重试"
        }
    }


    /**
     * Exceptions thrown in the request or parsing reach the handler, which shows their message as
     * a toast.
     */
    private fun getCityList() =
        launch(
            CustomExceptionHandler {
                toastError(it.msg)
            }
        ) {
            val body =
                withContext(io) {
                    HttpRepository.getApiService(Api::class.java).getCityList("https://restapi.amap.com/v3/config/district")
                }
            val response =
                Gson().fromJson(
                    body.string(),
                    CityResponse::class.java
                )
            // Only the first top-level entry's children become rows; an empty childList leaves the
            // current list unchanged.
            if (response.childList.isNotEmpty()) {
                val data = response.childList[0]
                cityData.clear()
                cityData.addAll(data.childList)
                cityAdapter.setList(cityData)
            }
        }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the location client created in initLocationService.
        mLocationClient.onDestroy()
    }
}
