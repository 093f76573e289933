/*
 * Event sign-in screen driven by a SignInfo from the intent. A signed record shows its status,
 * address, time and a static map of the stored point. An unsigned record has its stored place
 * cleared, the device is located once with AMap, and the button then posts the sign with the
 * located coordinates and address. The same info object is updated in place after locating and
 * after signing, and showSignInfo redraws the views from it each time.
 */
package com.gartatec.soft.gx.ghy.module.sign

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.singleClick
import com.gartatec.soft.gx.ghy.module.main_scan.SignInfo
import com.gartatec.soft.gx.ghy.network.Api
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import permissions.dispatcher.ktx.withPermissionsCheck
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 活动签到：shows the sign record of a scanned event. Not yet signed, it locates the user and signs
 * with that place (经度,纬度 and address); signed, it shows where and when.
 */
class SignActivity : BaseActivityImpl() {

    companion object {
        private const val MAP_URL = "https://restapi.amap.com/v3/staticmap"
        /**
         * Key sent with every static map request in loadMap.
         */
        private const val AMAP_KEY = "YOUR_AMAP_KEY" //高德 https://lbs.amap.com/

        // 启动页面
        fun start(context: Context, info: SignInfo) {
            val intent = Intent(context, SignActivity::class.java)
            // SignInfo travels as a Serializable extra under "info", the key that initData reads
            // back.
            intent.putExtra("info", info)
            context.startActivity(intent)
        }
    }

    private lateinit var info: SignInfo

    private var mLocationClient: AMapLocationClient? = null

    override fun getContentRes(): Int {
        return R.layout.layout_sign
    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }

    override fun initData() {
        // Needs the "info" extra that start puts; without it, the cast throws.
        info = intent.getSerializableExtra("info") as SignInfo
    }

    override fun init() {
        setTitle("签到")
        // The 800 ms throttle keeps a double tap from posting the sign twice.
        findViewById<TextView>(R.id.sign_btn).singleClick(800L) {
            // Not located yet: tapping locates again. Signed, the button is disabled.
            if (info.latitudeAndLongitude.isEmpty()) startLocation() else doSign()
        }
        // signStatus 1 means signed; any other value is treated as not signed.
        if (info.signStatus == 1) {
            showSignInfo()
            if (info.latitudeAndLongitude.isNotEmpty()) {
                loadMap(info.latitudeAndLongitude)
            }
        } else {
            // The place comes from the location, not from the scanned record.
            info.address = ""
            info.latitudeAndLongitude = ""
            showSignInfo()
            // The client has to exist before startLocation, which reaches it through a null-safe
            // call and would otherwise do nothing.
            initLocationService()
            startLocation()
        }
    }

    private fun showSignInfo() {
        val signed = info.signStatus == 1
        findViewById<TextView>(R.id.sign_status).text = if (signed) "已签到" else "未签到"
        findViewById<TextView>(R.id.sign_address).text =
            if (info.address.isEmpty()) "正在定位…" else info.address
        findViewById<TextView>(R.id.sign_date).apply {
            visibility = if (signed && info.date.isNotEmpty()) View.VISIBLE else View.GONE
            text = "签到时间：${info.date}"
        }
        findViewById<TextView>(R.id.sign_btn).apply {
            text = if (signed) "已签到" else "签到"
            isEnabled = !signed
            setBackgroundColor(Color.parseColor(if (signed) "#C7C7C7" else "#E50D0D"))
        }
    }

    private fun initLocationService() {
        mLocationClient = AMapLocationClient(mContext)
        mLocationClient?.apply {
            // Null locations are dropped, and the address keeps showing the locating text.
            setLocationListener { location -> if (location != null) locationCallback(location) }
            val option = AMapLocationClientOption()
            option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // Each start gives one fix; a retry comes from tapping the button, which calls
            // startLocation again.
            option.isOnceLocation = true
            option.isOnceLocationLatest = true
            setLocationOption(option)
        }
    }

    private fun startLocation() {
        // The rationale step goes straight on to the system request; denial and never-ask-again
        // both show the failure text.
        withPermissionsCheck(
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            onShowRationale = { request -> request.proceed() },
            onPermissionDenied = ::startLocationFailed,
            onNeverAskAgain = ::startLocationFailed
        ) {
            findViewById<TextView>(R.id.sign_address).text = "正在定位…"
            mLocationClient?.startLocation()
        }
    }

    private fun startLocationFailed() {
        findViewById<TextView>(R.id.sign_address).text = "定位失败，点击签到重试"
        toastError("定位权限被拒绝")
    }

    private fun locationCallback(aMapLocation: AMapLocation) {
        // errorCode 0 means success; any other code leaves the coordinates empty, so the next tap
        // locates again instead of signing.
        if (aMapLocation.errorCode == 0) {
            // Stored as longitude,latitude, the order that loadMap passes on as the map location,
            // e.g. "120.1,30.2".
            info.latitudeAndLongitude = "${aMapLocation.longitude},${aMapLocation.latitude}"
            info.address = aMapLocation.address ?: ""
            showSignInfo()
            if (info.latitudeAndLongitude.isNotEmpty()) {
                loadMap(info.latitudeAndLongitude)
            }
        } else {
            findViewById<TextView>(R.id.sign_address).text = "定位失败，点击签到重试"
        }
    }

    // 高德静态地图，标出签到位置
    private fun loadMap(location: String) = launch(CustomExceptionHandler {
        // On any failure the map is simply hidden and no message is shown.
        findViewById<ImageView>(R.id.sign_map).visibility = View.GONE
    }) {
        // The request and the bitmap decode both run on the io context, and use closes the stream
        // even if decoding throws. A body that isn't an image decodes to null, which hides the map
        // below.
        val bitmap = withContext(io) {
            HttpRepository.getApiService(Api::class.java)
                .getSignMapImg(MAP_URL, AMAP_KEY, location, 16)
                .byteStream().use { BitmapFactory.decodeStream(it) }
        }
        findViewById<ImageView>(R.id.sign_map).apply {
            visibility = if (bitmap == null) View.GONE else View.VISIBLE
            setImageBitmap(bitmap)
        }
    }

    // 签到
    private fun doSign() = launch(CustomExceptionHandler {
        // Failures arrive already mapped by CustomExceptionHandler, so the loading view is hidden
        // and the error's user message is shown.
        hideLoading()
        toastError(it.msg)
    }) {
        showLoading()
        val response = withContext(io) {
            HttpRepository.getApiService(Api::class.java)
                .doSign(info.id, info.latitudeAndLongitude, info.address)
        }
        hideLoading()
        toastNormal(response.msg)
        // Sign state and time are set locally from the device clock, not read back from the
        // server, so showSignInfo then disables the button and shows the new time.
        info.signStatus = 1
        info.date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        showSignInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the AMap client; it is null when the record was already signed on opening.
        mLocationClient?.onDestroy()
    }
}
