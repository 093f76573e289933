/*
 * Builds the service tab: a vertical list of seven service categories, each holding a grid of
 * entries, a tab indicator kept in step with that list, and a grid of up to eight recently used
 * entries saved in the disk cache as a JSON array. initData builds the fixed category model and
 * both adapters. init then attaches them to the views, links list scrolling with the indicator and
 * loads the history. A tap on an entry passes through refreshLocalHistory, which saves it, and
 * initHistory, which redraws the grid, and ends in columnOperate, which maps the entry's numeric
 * id to an activity or a web page.
 */
package com.gartatec.soft.gx.ghy.module.tab_service

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.dpi
import com.gartatec.soft.gx.ghy.common.getDrawable
import com.gartatec.soft.gx.ghy.model.ColumnModel
import com.gartatec.soft.gx.ghy.module.column_rights_protection.SubmitRightsProtectionActivity
import com.gartatec.soft.gx.ghy.module.information.InformationListActivity
import com.gartatec.soft.gx.ghy.module.main_my.UserInfo
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NormalNewsDetailActivity
import com.gartatec.soft.gx.ghy.module.service_contribution.ContributionActivity
import com.gartatec.soft.gx.ghy.module.service_solicitation_activity.SolicitationActivity
import com.gartatec.soft.gx.ghy.network.Api
import kotlinx.android.synthetic.main.layout_service.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fragment for the service tab; init reads the adapters that initData creates, so initData must
 * have run first, or the lateinit fields throw.
 */
class ServiceFragment : BaseFragmentImpl() {

    /**
     * Category titles by index; this order must match the order of serviceData and the indicator
     * tabs, because a tab index is used directly as a list position.
     */
    private val titles = arrayOf("工会通", "法律维权", "互动活动", "网上招聘", "服务地图", "心理关爱室", "劳模服务")

    /**
     * One ServiceModel per category, in the same order as titles; it backs service_column_rv.
     */
    private lateinit var serviceData: MutableList<ServiceModel>
    /**
     * Full history list, newest first after initHistory; the history click listener looks entries
     * up here by adapter position.
     */
    private lateinit var historyData: MutableList<ColumnModel>
    /**
     * Category adapter; its callback gets the tapped child entry.
     */
    private lateinit var serviceAdapter: ServiceColumnAdapter
    /**
     * Adapter for the recent-entries grid; it shows at most the first eight items of historyData.
     */
    private lateinit var historyAdapter: ServiceChildColumnAdapter

    /**
     * Builds the fixed model of seven categories and both adapters; it makes no network calls and
     * reads no cache.
     */
    override fun initData() {
        serviceData = mutableListOf()
        val unionModel = ServiceModel().apply {
            name = titles[0]
            val dataSource = mutableListOf<ColumnModel>()
            // The first argument is the id that columnOperate switches on, the second is the label
            // and history key, and the third is a drawable resource name, saved in history as
            // imgResName.
            dataSource.add(ColumnModel(1, "会员认证", "service_column1_icon1"))
            dataSource.add(ColumnModel(2, "入会申请", "service_column1_icon2"))
            dataSource.add(ColumnModel(3, "转会申请", "service_column1_icon3"))
            dataSource.add(ColumnModel(4, "网上建会", "service_column1_icon4"))
            dataSource.add(ColumnModel(26, "法人资格", "service_column1_icon5"))
            this.childList = dataSource
        }

        val legalModel = ServiceModel().apply {
            name = titles[1]
            val dataSource = mutableListOf<ColumnModel>()
            dataSource.add(ColumnModel(5, "法律援助申请", "service_column2_icon1"))
            dataSource.add(ColumnModel(6, "法律咨询", "service_column2_icon2"))
            dataSource.add(ColumnModel(7, "律师援助申请", "service_column2_icon3"))
            dataSource.add(ColumnModel(27, "律师答疑", "service_legal_lawyer_consultation"))
            this.childList = dataSource
        }

        val activityModel = ServiceModel().apply {
            name = titles[2]
            val dataSource = mutableListOf<ColumnModel>()
            dataSource.add(ColumnModel(8, "征集活动", "service_column3_icon1"))
            dataSource.add(ColumnModel(9, "线下活动", "service_column3_icon2"))
            dataSource.add(ColumnModel(10, "线上投票", "service_column3_icon3"))
            dataSource.add(ColumnModel(11, "在线学习", "service_column3_icon4"))
            dataSource.add(ColumnModel(12, "园区活动", "service_column3_icon5"))
            dataSource.add(ColumnModel(13, "文体活动", "service_column3_icon6"))
            dataSource.add(ColumnModel(25, "征文投稿", "service_column3_icon7"))
            this.childList = dataSource
        }

        val recruitModel = ServiceModel().apply {
            name = titles[3]
            val dataSource = mutableListOf<ColumnModel>()
            dataSource.add(ColumnModel(14, "岗位信息", "service_column4_icon1"))
            dataSource.add(ColumnModel(15, "招聘会", "service_column4_icon2"))
            this.childList = dataSource
        }

        val mapModel = ServiceModel().apply {
            name = titles[4]
            val dataSource = mutableListOf<ColumnModel>()
            dataSource.add(ColumnModel(16, "货车司机之家", "service_column5_icon1"))
            dataSource.add(ColumnModel(17, "爱心驿站", "service_column5_icon2"))
            dataSource.add(ColumnModel(18, "困难帮扶", "service_column5_icon3"))
            dataSource.add(ColumnModel(19, "暖流驿站", "service_column5_icon4"))
            dataSource.add(ColumnModel(20, "女职工关爱室", "service_column5_icon5"))
            this.childList = dataSource
        }

        val psychologyModel = ServiceModel().apply {
            name = titles[5]
            val dataSource = mutableListOf<ColumnModel>()
            dataSource.add(ColumnModel(22, "心理关爱室", "service_column6_icon1"))
            this.childList = dataSource
        }

        val modelWorkerModel = ServiceModel().apply {
            name = titles[6]
            val dataSource = mutableListOf<ColumnModel>()
            dataSource.add(ColumnModel(101, "劳模基本信息", "lmjbxx"))
            dataSource.add(ColumnModel(102, "劳模政策", "lmzc"))
            dataSource.add(ColumnModel(103, "劳模证", "lmz"))
            this.childList = dataSource
        }

        // The order of adds sets each category's adapter position, which must equal its tab index
        // in initIndicator.
        serviceData.add(unionModel)
        serviceData.add(legalModel)
        serviceData.add(activityModel)
        serviceData.add(recruitModel)
        serviceData.add(mapModel)
        serviceData.add(psychologyModel)
        serviceData.add(modelWorkerModel)
        // A null entry is ignored. The tap is saved first and the history grid redrawn before
        // columnOperate navigates, so the grid already shows the entry when the user comes back.
        serviceAdapter = ServiceColumnAdapter(serviceData) {
            it?.let { cm ->
                refreshLocalHistory(cm)
                initHistory()
                columnOperate(cm)
            }
        }

        historyData = mutableListOf()
        historyAdapter = ServiceChildColumnAdapter(historyData)
        // For history taps the order is reversed: navigation runs at once and the history update
        // waits 500 ms on the view's queue, so the grid is not reordered while the tap is being
        // handled; cm is captured first, so the later reordering cannot change which entry is
        // recorded.
        historyAdapter.setOnItemClickListener { _, view, position ->
            val cm = historyData[position]
            columnOperate(cm)

            view.postDelayed({
                refreshLocalHistory(cm)
                initHistory()
            }, 500)
        }
    }

    /**
     * Wires the views; initIndicator runs first so the tabs exist before any scroll event tries to
     * select one.
     */
    override fun init() {
        initIndicator()
        layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        service_column_rv.layoutManager = layoutManager
        service_column_rv.adapter = serviceAdapter
        // Four columns, so the eight-item cap in initHistory fills at most two rows.
        history_rv.layoutManager = GridLayoutManager(mContext, 4)
        history_rv.adapter = historyAdapter
        // Keeps the indicator in step with manual scrolling of the category list.
        service_column_rv.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            // Takes the first visible category position now and checks it 200 ms later against
            // lastPos. For example, scrolling the third category (position 2) to the top while
            // lastPos is 0 calls setCurrentItem(2); if the position already equals lastPos nothing
            // happens.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val currentPos = layoutManager.findFirstVisibleItemPosition()
                service_column_rv.postDelayed({
                    if (lastPos == currentPos) return@postDelayed
                    service_indicator.setCurrentItem(currentPos)
                }, 200)
            }
        })
        initHistory()
    }

    /**
     * Index of the selected tab; only the indicator callback writes it and the scroll listener
     * reads it to skip selecting a tab twice.
     */
    var lastPos = 0
    /**
     * Shared by init, the scroll listener and the indicator callback, which uses it to jump to a
     * category.
     */
    private lateinit var layoutManager: LinearLayoutManager


    /**
     * Rebuilds the recent-entries grid from the cache. The cache is stored oldest first, so the
     * list is reversed and cut to eight. If the cache is missing or empty, the group is hidden and
     * historyData is not refilled.
     */
    fun initHistory() {
        val array = CacheDiskStaticUtils.getJSONArray(MyConstants.SERVICE_CACHE_NAME)
        when {
            array != null && array.length() > 0 -> {
                service_group.visibility = View.VISIBLE
                val dataSource = mutableListOf<ColumnModel>()
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i)
                    // optInt falls back to 0 and optString to an empty string; no branch in
                    // columnOperate handles id 0, so a record without an id opens nothing when
                    // tapped.
                    val id = item.optInt("id")
                    val name = item.optString("name")
                    val icon = item.optString("imgResName")
                    dataSource.add(ColumnModel(id, name, icon))
                }
                // Clearing before addAll makes the cache the only source and prevents duplicates
                // from earlier calls.
                historyData.clear()
                historyData.addAll(dataSource)
            }
            else -> {
                service_group.visibility = View.GONE
            }
        }

        // Reverses in place so the newest record comes first, e.g. a cache of [A, B, C] becomes
        // [C, B, A].
        historyData.reverse()
        val dataSource = mutableListOf<ColumnModel>()
        for (i in 0 until historyData.size) {
            // Caps the grid at eight entries; older records stay in the cache and in historyData
            // but are not shown.
            if (dataSource.size == 8) break
            dataSource.add(historyData[i])
        }
        // The shown list is a prefix of historyData in the same order, so historyData[position] in
        // the click listener matches the tapped cell.
        historyAdapter.setList(dataSource)
    }

    /**
     * Moves cm to the end of the cached array, the newest slot, and removes any earlier record
     * with the same name, so each name is stored at most once. For example, [A, B, C] with B
     * tapped becomes [A, C] and then [A, C, B], which initHistory shows as B, C, A.
     */
    fun refreshLocalHistory(cm: ColumnModel) {
        val array = CacheDiskStaticUtils.getJSONArray(MyConstants.SERVICE_CACHE_NAME)
        // On first use there is no array, so a new one is created holding only this entry.
        if (array == null || array.length() == 0) {
            val newArray = JSONArray()
            val jsonObject = JSONObject()
            jsonObject.put("name", cm.name)
            jsonObject.put("imgResName", cm.imgResName)
            jsonObject.put("id", cm.id)
            newArray.put(jsonObject)
            CacheDiskStaticUtils.put(MyConstants.SERVICE_CACHE_NAME, newArray)
        } else {
            var removeIndex = -1
            for (i in 0 until array.length()) {
                // Duplicates are matched by name, not id; only the first match is removed, which
                // is enough because this method never stores a name twice.
                if (cm.name == array.optJSONObject(i).optString("name")) {
                    removeIndex = i
                    break
                }
            }
            if (removeIndex != -1) array.remove(removeIndex)
            val jsonObject = JSONObject()
            jsonObject.put("name", cm.name)
            jsonObject.put("imgResName", cm.imgResName)
            jsonObject.put("id", cm.id)
            array.put(jsonObject)
            // Writes the changed array back under the same key; initHistory reads it from there.
            CacheDiskStaticUtils.put(MyConstants.SERVICE_CACHE_NAME, array)
        }
    }

    /**
     * Adds one tab per title in order and sets up the selection callback that scrolls the list.
     */
    private fun initIndicator() {
        val tabs = service_indicator
        for (title in titles) {
            tabs.addView(getTabView(title))
        }
        tabs.configTabLayoutConfig {
            tabMaxScale = 1.05f
            tabMinScale = 0.95f
            tabEnableGradientScale = true
            tabSelectColor = Color.parseColor("#E50D0D")
            tabDeselectColor = Color.parseColor("#999999")
            // Only the first selected index is used. The list scrolls, with that category at the
            // top, only when the user taps a new tab; lastPos is recorded in every case, so the
            // scroll listener does not select the same tab again.
            onSelectIndexChange = { _, selectIndexList, reselect, fromUser ->
                val position = selectIndexList[0]
                if (fromUser && !reselect) {
                    layoutManager.scrollToPositionWithOffset(position, 0)
                }
                lastPos = position
            }
            // The indicator width follows the content rather than a fixed size.
            tabs.tabIndicator.indicatorWidth = ViewGroup.LayoutParams.WRAP_CONTENT
            tabs.tabIndicator.indicatorHeight = dpi * 2
            tabs.tabIndicator.indicatorDrawable = getDrawable(R.drawable.indicator_bottom_line)
            tabs.tabIndicator.indicatorStyle = 18
        }
    }

    /**
     * Makes one tab label; the layout's root must be a TextView or the cast throws. It is inflated
     * without a parent and added to the indicator by the caller.
     */
    private fun getTabView(content: String): View {
        val view = layoutInflater.inflate(R.layout.layout_column_tab, null) as TextView
        view.textSize = 15f
        view.text = content
        return view
    }

    /**
     * Layout whose views the synthetic references above point to.
     */
    override fun getContentRes(): Int {
        return R.layout.layout_service
    }

    override fun errorClickCallback() {

    }

    override fun emptyClickCallback() {

    }

    /**
     * Maps an entry id to its destination. Some actions run inside a checkLogin block, and some of
     * those inside a nested checkRz block; the rest run at once. An id with no branch does
     * nothing, so new ids added in initData need a branch here.
     */
    fun columnOperate(cm: ColumnModel) {
        when (cm.id) {
            1 -> {
                // A logged-in user without memberInfo is sent to the member certification page; a
                // user who already has it is offered the unbind dialog.
                checkLogin {
                    val userInfo: UserInfo? = App.instance.myUserInfo
                    if (userInfo?.memberInfo == null) {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            cm.name,
                            MyUtils.getH5Url("initiate/memberCertification?from=service")
                        )
                    } else {
                        showUnBindMemberInfoDialog()
                    }
                }

            }
            // Chooses by vipLevel: 1 opens the progress page, 2 only shows a toast, and any other
            // value opens the application page; if myUserInfo is null nothing happens.
            2 -> {
                checkLogin {
                    val userInfo: UserInfo? = App.instance.myUserInfo
                    userInfo?.let {
                        when (it.vipLevel) {
                            1 -> {
                                NewsDetailActivity.start(
                                    mContext,
                                    "",
                                    cm.name,
                                    MyUtils.getH5Url("initiate/acceptProgress")
                                )
                            }
                            2 -> {
                                toastNormal("恭喜您已成为工会会员")
                            }
                            else -> NewsDetailActivity.start(
                                mContext,
                                "",
                                cm.name,
                                MyUtils.getH5Url("initiate/ruhui?from=service")
                            )
                        }
                    }
                }
            }
            3 -> {
                checkLogin {
                    checkRz {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            cm.name,
                            MyUtils.getH5Url("signIn?from=service")
                        )
                    }
                }
            }
            4 -> {
                checkLogin {
                    NewsDetailActivity.start(
                        mContext,
                        "",
                        cm.name,
                        MyUtils.getH5Url("initiate/jianhui?from=service")
                    )
                }
            }
            5 -> {
                checkLogin {
                    checkRz {
                        SubmitRightsProtectionActivity.start(mContext, SubmitRightsProtectionActivity.SUBMIT)
                    }
                }
            }
            // The {2} token in the address is replaced with App.instance.userId before the page
            // opens.
            6 -> {
                checkLogin {
                    checkRz {
                        NormalNewsDetailActivity.start(
                            mContext,
                            cm.name,
                            "http://legal-test.example/home/public/auth?uid={2}&remark=REMARK_KEY_PLACEHOLDER&redirect=/home/user/index"
                                .replace("{2}", App.instance.userId)
                        )
                    }
                }
            }
            // The page title here is a fixed string rather than cm.name.
            7 -> {
                checkLogin {
                    checkRz {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            "律师援助申请",
                            MyUtils.getH5Url("lawyerConsultation")
                        )
                    }
                }
            }
            // Opens a native screen with no login check.
            8 -> {
                start(SolicitationActivity::class.java)
            }
            // Opens the activity list page with no login check, like id 12.
            9 -> {
                NewsDetailActivity.start(
                    mContext,
                    "",
                    cm.name,
                    MyUtils.getH5Url("actInteract/list/10?from=service")
                )
            }
            // This and id 11 build their addresses with getPHPUrl instead of getH5Url.
            10 -> {
                checkLogin {
                    checkRz {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            cm.name,
                            MyUtils.getPHPUrl("s=/w1/Vote/Wap/voteList.html")
                        )
                    }
                }
            }
            11 -> {
                checkLogin {
                    checkRz {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            cm.name,
                            MyUtils.getPHPUrl("s=/w1/Online/Wap/online_learning.html")
                        )
                    }
                }
            }
            12 -> {
                NewsDetailActivity.start(
                    mContext,
                    "",
                    cm.name,
                    MyUtils.getH5Url("actInteract/list/9?from=service")
                )
            }
            13 -> {
                checkLogin {
                    NewsDetailActivity.start(
                        mContext,
                        "",
                        cm.name,
                        MyUtils.getH5Url("actInteract?from=service")
                    )
                }
            }
            14 -> {
                NewsDetailActivity.start(
                    mContext,
                    "",
                    cm.name,
                    MyUtils.getPHPUrl("s=/w1/Job/Wap/searchJob.html")
                )
            }
            15 -> {
                NewsDetailActivity.start(
                    mContext,
                    "",
                    cm.name,
                    MyUtils.getPHPUrl("s=/w1/Job/Wap/jobFair.html")
                )
            }
            // Ids 16 to 20 each open the mapMode page with a different numeric path; all need
            // login and the checkRz step.
            16 -> {
                checkLogin {
                    checkRz {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            cm.name,
                            MyUtils.getH5Url("mapMode/1?from=service")
                        )
                    }
                }

            }
            17 -> {
                checkLogin {
                    checkRz {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            cm.name,
                            MyUtils.getH5Url("mapMode/4?from=service")
                        )
                    }
                }
            }
            18 -> {
                checkLogin {
                    checkRz {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            cm.name,
                            MyUtils.getH5Url("mapMode/5?from=service")
                        )
                    }
                }
            }
            19 -> {
                checkLogin {
                    checkRz {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            cm.name,
                            MyUtils.getH5Url("mapMode/2?from=service")
                        )
                    }
                }
            }
            20 -> {
                checkLogin {
                    checkRz {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            cm.name,
                            MyUtils.getH5Url("mapMode/3?from=service")
                        )
                    }
                }
            }
            // Handled here, but no entry in initData uses id 21.
            21 -> {
                checkLogin {
                    checkRz {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            cm.name,
                            MyUtils.getH5Url("staffHouse/1?from=service")
                        )
                    }
                }
            }
            // Opens an external page directly, with no login check.
            22 -> {
                NormalNewsDetailActivity.start(
                    mContext,
                    cm.name,
                    "https://h5.service-portal.example:8843/xlguanai/#/home"
                )
            }
            23 -> {
                NormalNewsDetailActivity.start(
                    mContext,
                    cm.name,
                    "http://counseling.example/#/ask"
                )
            }
            25 -> {
                start(ContributionActivity::class.java)
            }
            // Opens the information list with a fixed title and fixed column arguments instead of
            // a web page.
            26 -> {
                InformationListActivity.start(
                    mContext,
                    "法人资格",
                    "139",
                    ""
                )
            }
            // Chooses the address by App.instance.debugState.
            27 -> {
                val url = if (App.instance.debugState) "http://legal-test.example/home/lawyer/login.html"
                    else "http://legal.example/home/lawyer/login.html"
                NormalNewsDetailActivity.start(
                    mContext,
                    "律师答疑",
                    url
                )
            }
            // Needs login and the checkRz step, like id 103; id 102 does not.
            101 -> {//基本信息
                checkLogin {
                    checkRz {
                        NormalNewsDetailActivity.start(
                            mContext,
                            cm.name,
                            "https://h5.service-portal.example:8843/laomo?from=service"
                        )
                    }
                }
            }
            // Policy articles open without a login check.
            102 -> {//劳模政策
                NormalNewsDetailActivity.start(
                    mContext,
                    cm.name,
                    "https://h5.service-portal.example:8843/laomo/articleList?detailId=1569948307977142274"
                )
            }
            103 -> {//劳模证
                checkLogin {
                    checkRz {
                        NormalNewsDetailActivity.start(
                            mContext,
                            cm.name,
                            "https://h5.service-portal.example:8843/laomo/certificate?from=service"
                        )
                    }
                }
            }
        }
    }

    /**
     * Shown only from id 1 when the user already has member info; the dialog's trailing lambda
     * starts the unbind request.
     */
    private fun showUnBindMemberInfoDialog() {
        showHintDialog(
            "温馨提示",
            "恭喜您已成为工会会员，如需解除当前账户绑定会员信息，请点击解绑按钮",
            "解绑",
            "返回"
        ) {
            doUnBindMemberInfo()
        }.show()
    }

    /**
     * Runs the unbind request in a coroutine; the network call runs on the io dispatcher. The
     * error handler also calls hideLoading, so the loading indicator is dismissed whether the call
     * succeeds or fails.
     */
    private fun doUnBindMemberInfo(): Job = launch(CustomExceptionHandler {
        hideLoading()
        toastNormal(it.msg)
    }) {
        showLoading()
        val bean = withContext(io) {
            HttpRepository.getApiService(Api::class.java).doUnBindMemberInfo()
        }
        hideLoading()
        toastNormal(bean.msg)
        // The cached user info is replaced only when the response has data; otherwise the user
        // only sees the toast message.
        bean.data?.let { info ->
            App.instance.updateUserInfo(info)
        }
    }
}
