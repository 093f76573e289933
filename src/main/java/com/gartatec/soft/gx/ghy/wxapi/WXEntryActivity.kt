/*
 * Turns a WeChat authorization result delivered to this activity into an app login. onCreate and
 * onNewIntent hand the intent to the SDK, which calls onResp. A granted code goes to
 * getAccessToken, whose openId goes to checkIsBindWeChat. That step either opens BindPhoneActivity
 * or stores the user and posts a sticky login-finished event. Requests run as coroutines in the
 * activity's MainScope and are cancelled in onDestroy.
 */
package com.gartatec.soft.gx.ghy.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.weight.LoadingDialog
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.module.login.AccessToken
import com.gartatec.soft.gx.ghy.module.login.BindPhoneActivity
import com.gartatec.soft.gx.ghy.module.main_my.UserInfo
import com.gartatec.soft.gx.ghy.network.Api
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : FragmentActivity(), CoroutineScope by MainScope(), IWXAPIEventHandler {
    private var wxApi: IWXAPI? = null
    lateinit var loadingDialog: LoadingDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The dialog is assigned before handleIntent so it is initialized before any response path
        // that shows or dismisses it.
        loadingDialog = CommonUtils.getLoadingDialog(this, "正在加载..")
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    /**
     * A null response does nothing, so the activity stays open.
     */
    override fun onResp(resp: BaseResp?) {
        resp?.let {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // Only a SendAuth response carries an authorization code; any other successful
                    // response just closes the activity.
                    if (resp is SendAuth.Resp) {
                        // 拉取微信
                        val code = resp.code
                        getAccessToken(code)
                    } else {
                        finish()
                    }
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    Toasty.normal(this, "操作取消").show()
                    finish()
                }
                else -> {
                    Toasty.normal(this, resp.errStr).show()
                    finish()
                }
            }
        }

    }

    /**
     * 拉取微信AccessToken信息
     */
    private fun getAccessToken(code: String) = launch(CustomExceptionHandler({
        loadingDialog.dismiss()
        finish()
    })) { //登录
        loadingDialog.show()
        // The network call runs on the IO dispatcher; the rest of the coroutine resumes on the
        // main thread.
        val tokenBody = withContext(Dispatchers.IO) {
            HttpRepository.getApiService(Api::class.java).getWeChatAccessToken(
                "https://api.weixin.qq.com/sns/oauth2/access_token",
                "YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET",
                code,
                "authorization_code"
            )
        }
        // The body is read as a string and parsed with Gson; the dialog stays visible until
        // checkIsBindWeChat dismisses it.
        val bean = Gson().fromJson<AccessToken>(tokenBody.string(), AccessToken::class.java)

        val openId = bean.openId
        checkIsBindWeChat(openId)
    }

    /**
     * 检查是否绑定微信服务
     */
    fun checkIsBindWeChat(openId: String) = launch(CustomExceptionHandler({
        loadingDialog.dismiss()
        finish()
    })) {

        val resp = withContext(Dispatchers.IO) {
            HttpRepository.getApiService(Api::class.java).checkIsBind(1, openId)
        }
        loadingDialog.dismiss()
        val data = resp.data
        // Null data means no account is bound to this openId, so the user is sent to bind a phone
        // with the same openId; otherwise the user is logged in.
        if (data == null) {
            BindPhoneActivity.start(this@WXEntryActivity, 1, openId)
        } else {
            loginSuccessCallBack(data)
        }
        // This runs after either branch, so the activity closes once the check completes.
        finish()
    }

    /**
     * 登录成功
     */
    fun loginSuccessCallBack(uif: UserInfo) {
        App.instance.updateUserInfo(uif)
        // A sticky post lets subscribers that register later still receive the event.
        EventBus.getDefault().postSticky(EventType(MyConstants.FINISH_LOGIN))
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops pending requests from touching the destroyed activity.
        cancel()
    }
}
