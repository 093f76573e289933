/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Each endpoint is a suspend
 * function that must be called from a coroutine, and Retrofit generates its implementation at
 * runtime. Relative paths resolve against the base URL given where Retrofit is built, while
 * methods taking an @Url argument send the request to that absolute address instead. Most calls
 * return a BaseResponse wrapper whose payload type drives the converter; calls returning a raw
 * ResponseBody leave parsing to the caller. Each method picks its own encoding: query strings,
 * url-encoded forms, multipart parts or a prebuilt RequestBody.
 */
package com.gartatec.soft.gx.ghy.network

import com.custom.baselib.model.BaseResponse
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.model.DictModel
import com.gartatec.soft.gx.ghy.model.QueryHomeWord
import com.gartatec.soft.gx.ghy.module.column_difficulty.DifficultyListModel
import com.gartatec.soft.gx.ghy.module.column_rights_protection.ConsultationModel
import com.gartatec.soft.gx.ghy.module.column_rights_protection.RightsProtection
import com.gartatec.soft.gx.ghy.module.column_rights_protection.RightsProtectionModel
import com.gartatec.soft.gx.ghy.module.information.InformationModel
import com.gartatec.soft.gx.ghy.module.labor_movement.LaborMovementPeriodicalModel
import com.gartatec.soft.gx.ghy.module.main_information.ColumnParentModel
import com.gartatec.soft.gx.ghy.module.main_my.MsgModel
import com.gartatec.soft.gx.ghy.module.main_my.MsgTypeModel
import com.gartatec.soft.gx.ghy.module.main_my.TeamConsultModel
import com.gartatec.soft.gx.ghy.module.main_my.UserInfo
import com.gartatec.soft.gx.ghy.module.main_scan.SignInfo
import com.gartatec.soft.gx.ghy.module.news_comment.CommentModel
import com.gartatec.soft.gx.ghy.module.news_detail.ResourceInfo
import com.gartatec.soft.gx.ghy.module.service_contribution.ManuscriptModel
import com.gartatec.soft.gx.ghy.module.service_contribution.UploadFileModel
import com.gartatec.soft.gx.ghy.module.service_solicitation_activity.SolicitationActivityDetailModel
import com.gartatec.soft.gx.ghy.module.service_solicitation_activity.WorksListItemModel
import com.gartatec.soft.gx.ghy.module.tab_jz.JzColumnModel
import com.gartatec.soft.gx.ghy.module.tab_main.HomeCategoryModel
import com.gartatec.soft.gx.ghy.module.tab_main.HomeParentModel
import com.gartatec.soft.gx.ghy.module.version.VersionInfo
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Kotlin fills in default argument values on the caller's side before the generated proxy runs, so
 * Retrofit always receives every parameter. A default such as an empty keyword is therefore still
 * sent, as keyword= in the query, rather than left out. Two methods post to user/setUserInfo, one
 * as multipart with a single part and one url-encoded from a field map, so a change to that
 * endpoint affects both.
 */
interface Api {

    /**
     * 订阅栏目
     */
    @FormUrlEncoded
    @POST("cms/add-channels")
    suspend fun addChannel(
        @Field("ids") ids: String
    ): BaseResponse<Any>

    /**
     * 首页关注词
     */
    @GET("getHomeAttentionWord")
    suspend fun getHomeAttentionWord(): BaseResponse<List<QueryHomeWord>>

    /**
     * 版本更新
     */
    @GET("user/validAppVersion")
    suspend fun checkUpdate(
        @Query("versionCode") code: Int,
        @Query("type") type: Int = 2
    ): BaseResponse<VersionInfo>

    /**
     * 首页
     */
    @GET("home")
    suspend fun getHomeData(
        @Query("cityCode") cityCode: String
    ): BaseResponse<HomeParentModel>

    /**
     * 记录下载
     */
    @FormUrlEncoded
    @POST("recordDownloads")
    suspend fun addRecord(
        @Field("deviceId") id: String,
        @Field("type") type: Int = 1
    ): BaseResponse<Any>

    /**
     * 首页栏目切换
     */
    @GET("getHomeCategory")
    suspend fun getHomeCategoryColumnData(): BaseResponse<List<HomeCategoryModel>>

    /**
     * 获取所有栏目
     */
    @GET("cms/get-channels")
    suspend fun getColumnData(): BaseResponse<ColumnParentModel>

    /**
     * 热搜
     */
    @GET("cms/hotSearch")
    suspend fun getHotSearch(): BaseResponse<List<InformationModel>>

    /**
     * 资讯列表
     */
    @GET("cms/article-list")
    suspend fun getInformationList(@QueryMap map: Map<String, String>): BaseResponse<List<InformationModel>>

    /**
     * 文件下载
     */
    @Streaming
    @GET
    suspend fun downloadFile(@Url url: String): ResponseBody

    /**
     * 用户相关,登录
     */
    @FormUrlEncoded
    @POST("api/login")
    suspend fun login(
        @Field("mobile") phone: String,
        @Field("password") password: String,
        @Field("registerId") regId: String,
        @Field("pwd") pwd: String
    ): BaseResponse<JsonObject>

    /**
     * 校验设备
     */
    @FormUrlEncoded
    @POST("api/vaildDevice")
    suspend fun toCheckDevice(
        @Field("mobile") mobile: String,
        @Field("smsCode") smsCode: String,
        @Field("registrationId") registrationId: String
    ): BaseResponse<JsonObject>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("api/register")
    suspend fun registerUser(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("mobileCode") mobileCode: String,
        @Field("pwd") pwd: String
    ): BaseResponse<Any>

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("modify/modifyPassword")
    suspend fun forgetPwd(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("code") mobileCode: String,
        @Field("pwd") pwd: String
    ): BaseResponse<Any>

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("api/sendCode")
    suspend fun getMobileCode(
        @Field("mobile") mobile: String,
        @Field("type") type: Int
    ): BaseResponse<Any>

    /**
     * 校验验证码
     */
    @FormUrlEncoded
    @POST("api/vaildCode")
    suspend fun checkMobileCode(
        @Field("mobile") mobile: String,
        @Field("code") code: String
    ): BaseResponse<Any>

    /**
     * 建议
     */
    @FormUrlEncoded
    @POST("user/insertLeaveMessage")
    suspend fun postOnline(
        @Field("content") content: String,
        @Field("contact") contact: String
    ): BaseResponse<Any>

    /**
     * 获取用户信息
     */
    @GET("user/getUserInfo")
    suspend fun getUserInfo(): BaseResponse<UserInfo>

    /**
     * 解绑用户信息
     */
    @GET("user/unbinding")
    suspend fun doUnBindMemberInfo(): BaseResponse<UserInfo>

    /**
     * 绑定QQ/微信
     */
    @FormUrlEncoded
    @POST("api/updateBindInfo")
    suspend fun bindQQOrWeChat(
        @Field("type") type: Int,
        @Field("mobile") mobile: String,
        @Field("platform") platform: String,
        @Field("openId") openId: String,
        @Field("appleId") appleId: String = ""
    ): BaseResponse<UserInfo>

    /**
     * 获取微信access_token
     */
    @GET
    suspend fun getWeChatAccessToken(
        @Url url: String = "https://api.weixin.qq.com/sns/oauth2/access_token",
        @Query("appid") appId: String,
        @Query("secret") secret: String,
        @Query("code") code: String,
        @Query("grant_type") grantType: String
    ): ResponseBody

    /**
     * 资讯-获取评论列表
     *
     * @param resId     文章对应的资源id
     * @param type      资源类型
     */
    @GET("cms/getCommentAndReplyList")
    suspend fun getCommentList(
        @Query("id") resId: String,
        @Query("type") type: Int,
        @Query("pageIndex") page: Int,
        @Query("pageSize") pageSize: Int
    ): BaseResponse<List<CommentModel>>

    /**
     * 资讯-评论或回复
     *
     * @param resId       文章对应的资源id
     * @param content     评论内容
     * @param commentType 评论类型
     */
    @FormUrlEncoded
    @POST("cms/commentAndReply")
    suspend fun writeComment(
        @Field("id") resId: String,
        @Field("content") content: String,
        @Field("commentType") commentType: Int
    ): BaseResponse<Any>

    /**
     * 资讯-赞
     */
    @FormUrlEncoded
    @POST("cms/thumps-up")
    suspend fun doCommentZan(
        @Field("id") id: String,
        @Field("type") type: Int
    ): BaseResponse<Any>

    /**
     * 资讯-点赞/倒赞
     */
    @FormUrlEncoded
    @POST("cms/articleUpDown")
    suspend fun doIfmZan(
        @Field("id") id: String,
        @Field("type") type: Int
    ): BaseResponse<JSONObject>

    /**
     * 上传文件
     */
    @Multipart
    @POST("user/setUserInfo")
    suspend fun updateHead(@Part part: MultipartBody.Part): BaseResponse<JsonObject>

    /**
     * 其他接口修改用户信息
     *
     */
    @FormUrlEncoded
    @POST("user/setUserInfo")
    suspend fun updateUserInfo(@FieldMap map: HashMap<String, String>): BaseResponse<JSONObject>

    /**
     * 调高德接口获取行政区划
     */
    @GET
    suspend fun getCityList(
        @Url url: String,
        @Query("key") key: String = "YOUR_AMAP_KEY",    //高德 https://lbs.amap.com/
        @Query("keywords") name: String = "广西壮族自治区",
        @Query("subdistrict") district: Int = 1,
        @Query("extensions") desc: String = "base"
    ): ResponseBody

    /***
     * 获取真实的地址
     */
    @GET("getRealLink")
    suspend fun getRealLink(@Query("id") id: String): BaseResponse<String>

    /***
     * 获取天气
     */
    @GET
    suspend fun getWeather(
        @Url url: String = "https://restapi.amap.com/v3/weather/weatherInfo",
        @Query("city") cityCode: String,
        @Query("key") key: String = "YOUR_AMAP_KEY"  //高德 https://lbs.amap.com/
    ): ResponseBody

    /**
     * 获取文章资源信息
     */
    @GET("cms/article/{articleId}")
    suspend fun getResourceOperate(@Path("articleId") id: String): BaseResponse<ResourceInfo>

    /**
     * 扫描二维码，校验签到状态
     */
    @GET
    suspend fun checkSignStatus(@Url url: String): BaseResponse<SignInfo>

    /**
     * 第三方登录前校验是否绑定
     */
    @GET("api/isBind")
    suspend fun checkIsBind(
        @Query("type") type: Int,
        @Query("openId") openId: String
    ): BaseResponse<UserInfo>

    /**
     * 签到
     */
    @FormUrlEncoded
    @POST("culture/sign")
    suspend fun doSign(
        @Field("id") id: String,
        @Field("longAndlat") latitudeAndLongitude: String,
        @Field("address") address: String
    ): BaseResponse<Any>

    /**
     * 高德地图获取静态地图图片
     *
     */
    @GET
    suspend fun getSignMapImg(
        @Url url: String,
        @Query("key") key: String,
        @Query("location") location: String,
        @Query("zoom") zoom: Int
    ): ResponseBody

    /**
     * 修改场所记录状态
     */
    @POST("culture/updateSignStatus")
    suspend fun updateVenueStatus(@Body body: RequestBody): BaseResponse<Any>

    /**
     * Sends the given dictType verbatim as the only query parameter. The entries come back as a
     * MutableList, so a caller can add, remove or reorder them in place without copying first.
     */
    @GET("getDict")
    suspend fun getDistList(@Query("dictType") type: String): BaseResponse<MutableList<DictModel>>

    /**
     * 文化云
     */
    @GET
    suspend fun getCultureList(
        @Url url: String,
        @Query("pageIndex") page: Int,
        @Query("pageSize") pageSize: Int = MyConstants.PAGE_SIZE
    ): BaseResponse<JsonObject>

    /**
     * 企业困难档案列表数据
     *
     * @param year 年份
     */
    @GET("DiffcultInfo/myDiffcult")
    suspend fun getDifficultyListData(
        @Query("yearDate") year: String
    ): BaseResponse<MutableList<DifficultyListModel>>


    /**
     * Unlike the other paged calls below, both paging values are required here with no
     * MyConstants.PAGE_SIZE default, so each caller picks its own page size. Page 2 with size 10
     * sends pageIndex=2&pageSize=10, and the result is a read-only List of RightsProtection items.
     */
    @GET("srv/law/supportList")
    suspend fun getMyRightsProtectionList(
        @Query("pageIndex") page: Int,
        @Query("pageSize") pageSize: Int
    ): BaseResponse<List<RightsProtection>>

    /**
     * 权益保护列表项
     */
    @GET("srv/law/supportDetail")
    suspend fun getSubmitRightsProtection(@Query("id") id: String): BaseResponse<RightsProtectionModel>

    @Multipart
    //诉求
    @POST("srv/law/supportApply")
    suspend fun submitRightsProtection(@Part list:MutableList<MultipartBody.Part>): BaseResponse<Any>

    /**
     * The whole submission travels as one url-encoded form field named paramJson, so the caller
     * must serialize its data to a JSON string first. Retrofit only percent-encodes that string
     * and neither builds nor checks the JSON.
     */
    @FormUrlEncoded
    @POST("srv/law/apply")
    suspend fun submitConsultationQuestion(@Field("paramJson") json: String): BaseResponse<Any>

    /**
     * 读取我的咨询
     */
    @GET("srv/law/list")
    suspend fun getMyConsultationQuestionList(@Query("type") type: Int): BaseResponse<MutableList<ConsultationModel>>

    /**
     * 工会月刊目录接口
     */
    @GET("labor/index")
    suspend fun getLaborMovementPeriodicalData(): BaseResponse<JsonArray?>

    /**
     * 工会月刊详情
     */
    @GET("labor/page")
    suspend fun getLaborMovementPeriodicalDataByYear(
        @Query("year") year: String
    ): BaseResponse<List<LaborMovementPeriodicalModel>>

    /**
     * Returns the payload as a raw Gson JsonArray rather than a model type. The caller walks the
     * elements itself, so any change in their shape surfaces there instead of in the converter.
     */
    @GET("matrix/getMatrix")
    suspend fun getJzData(): BaseResponse<JsonArray>

    /**
     * Sends orgId as a query parameter and deserializes the reply straight into JzColumnModel
     * items held in a MutableList.
     */
    @GET("matrix/matrixList")
    suspend fun getMatrixChildList(@Query("orgId") orgId: String): BaseResponse<MutableList<JzColumnModel>>

    /**
     * 投稿提交
     */
    @POST("submission/add")
    suspend fun postManuscript(@Body body: RequestBody): BaseResponse<Any>

    /**
     * The status argument replaces {status} as one path segment and is percent-encoded by
     * Retrofit's default, so a value containing a slash does not add a segment. For example,
     * status "1" with page 3 requests submission/1/mine?pageIndex=3 followed by pageSize set to
     * MyConstants.PAGE_SIZE, unless another size is passed.
     */
    @GET("submission/{status}/mine")
    suspend fun getManuscriptList(
        @Path("status") status: String,
        @Query("pageIndex") page: Int,
        @Query("pageSize") pageSize: Int = MyConstants.PAGE_SIZE
    ): BaseResponse<MutableList<ManuscriptModel>>

    /**
     * The Long id is sent as its decimal text in the form body, for example id=42. The response
     * payload is typed Any, so it carries nothing the caller decodes.
     */
    @FormUrlEncoded
    @POST("submission/del")
    suspend fun deleteManuscript(@Field("id") id: Long): BaseResponse<Any>

    /**
     * Uploads several files in one multipart request, one part per list element, with each part
     * naming itself as on the list-based call above. The reply is decoded into a MutableList of
     * UploadFileModel.
     */
    @Multipart
    @POST("submission/upload")
    suspend fun postManuscriptUpload(@Part partList: List<MultipartBody.Part>): BaseResponse<MutableList<UploadFileModel>>


    /**
     * The payload list is declared nullable, so callers must handle a response whose data is
     * absent as well as one holding an empty list. The paged getMsgList below follows the same
     * pattern.
     */
    @GET("user/messageCategory")
    suspend fun getMsgType(): BaseResponse<MutableList<MsgTypeModel>?>

    /**
     * 我的-消息
     */
    @GET("user/getUserMsgType")
    suspend fun getMsgList(
        @Query("categoryId") id: String,
        @Query("pageIndex") page: Int,
        @Query("pageSize") pageSize: Int = MyConstants.PAGE_SIZE
    ): BaseResponse<MutableList<MsgModel>?>

    /**
     * Both the wrapper and its JsonObject payload are declared nullable. A caller therefore has to
     * check each level before reading values out of the raw object by key.
     */
    @GET("user/getUnreadAllCount")
    suspend fun getUnReadCount(): BaseResponse<JsonObject?>?

    /**
     * 我的集体
     */
    @GET("collective/getCollectiveByApp")
    suspend fun getTeamConsultList(): BaseResponse<TeamConsultModel>

    /**
     * The keyword is required and is sent even when empty, going out as keyword=. The reply
     * arrives as a raw JsonObject that the caller unpacks itself, while pageSize falls back to
     * MyConstants.PAGE_SIZE when omitted.
     */
    @GET("activity/list")
    suspend fun getSolicitationActivityList(
        @Query("keyword") keyWork: String,
        @Query("pageIndex") page: Int,
        @Query("pageSize") pageSize: Int = MyConstants.PAGE_SIZE
    ): BaseResponse<JsonObject>

    /**
     * Sends the activity id as the activityId query parameter and maps the reply directly onto
     * SolicitationActivityDetailModel. This differs from the list call above, which leaves parsing
     * to the caller.
     */
    @GET("activity/detail")
    suspend fun getSolicitationActivityDetail(@Query("activityId") activityId: String): BaseResponse<SolicitationActivityDetailModel>

    /**
     * 文章征集活动
     * 上传
     */
    @POST("activity/save")
    suspend fun postSolicitationActivity(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 收藏
     */
    @POST("activity/favorite")
    suspend fun doSolicitationActivityCollect(@Body body: RequestBody): BaseResponse<String>

    /**
     * 点赞
     */
    @POST("activity/thumb")
    suspend fun doSolicitationActivityZan(@Body body: RequestBody): BaseResponse<String>

    /**
     * 文章征集活动
     * 我的投稿
     */
    @GET("activity/myManuscript")
    suspend fun getMySolicitationActivityData(@QueryMap map: Map<String, String>): BaseResponse<JsonObject>

    /**
     * 文章征集活动
     * 文章征集活动投稿详情
     * id：草稿箱id
     */
    @GET("submission/{id}/detail")
    suspend fun getDraftSolicitationDetailData(@Path("id") id: String): BaseResponse<JsonObject>

    /**
     * 文章征集活动
     * 草稿箱
     */
    @GET("submission/getPage")
    suspend fun getDraftSolicitationList(
        @Query("pageIndex") page: Int,
        @Query("essayType") type: String = "0",
        @Query("pageSize") pageSize: Int = MyConstants.PAGE_SIZE
    ): BaseResponse<JsonObject>

    /**
     * 文章征集活动
     * 活动作品列表
     */
    @GET("activity/manuscriptList")
    suspend fun getSolicitationActivityWorks(
        @Query("activityId") activityId: String,
        @Query("orderByType") type: String,
        @Query("pageIndex") page: Int,
        @Query("keyword") keyWord: String = "",
        @Query("pageSize") pageSize: Int = MyConstants.PAGE_SIZE
    ): BaseResponse<JsonObject>

    /**
     * 文章征集活动
     * 活动作品列表项详情
     */
    @GET("activity/manuscriptDetail")
    suspend fun getSolicitationActivityDetailData(@Query("manuscriptId") id: String): BaseResponse<WorksListItemModel>

    /**
     * 文章征集活动
     * 我的投稿，删除投稿
     */
    @POST("activity/delete")
    suspend fun deleteSolicitationActivity(@Body body: RequestBody): BaseResponse<Any>
}
