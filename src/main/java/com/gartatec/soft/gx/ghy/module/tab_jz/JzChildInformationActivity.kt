/*
 * Shows one organization's information columns as tabs over a ViewPager2, with one
 * InformationListFragment per subscribed column. initData reads the title and org id extras,
 * builds the shared fragment list and adapter, and registers for EventBus events. init then sets
 * up the pager, the tab layout and the add button, and loads the column list from the network.
 * loadColumnData builds the tabs and pages and writes the subscribed columns to disk cache as
 * "register_column" and the candidate columns as "un_register_column". A REFRESH_IFM_MAIN event
 * makes refreshData rebuild the tabs and pages from the cached subscribed list.
 */
package com.gartatec.soft.gx.ghy.module.tab_jz

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.custom.baselib.adapter.PagerAdapter
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.getDpi
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.module.information.InformationListFragment
import com.gartatec.soft.gx.ghy.module.main_information.ColumnEditActivity
import com.gartatec.soft.gx.ghy.module.main_information.ColumnParentModel
import com.gartatec.soft.gx.ghy.network.Api

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * 街镇子组织-政务专栏
 */
class JzChildInformationActivity : BaseActivityImpl() {
    private var titleContent: String = ""
    private var orgId: String = ""

    /**
     * The adapter holds this same list instance; loadColumnData and refreshData change it in place
     * and then pass it back through setNewData.
     */
    private lateinit var fragments: MutableList<Fragment>
    private lateinit var pagerAdapter: PagerAdapter

    companion object {
        /**
         * 标题，机构id
         */
        fun start(context: Context, title: String, orgId: String) {
            // The extra keys "title" and "org_id" must match the keys initData reads.
            val intent = Intent(context, JzChildInformationActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("org_id", orgId)
            context.startActivity(intent)
        }
    }

    override fun getContentRes(): Int = R.layout.layout_jz_child_information

    override fun isShowBack(): Boolean = true

    /**
     * 获取外部参数
     */
    override fun initData() {
        showCustomLoading()
        // Missing extras become empty strings, so every page can be created with an empty orgId.
        titleContent = intent.getStringExtra("title") ?: ""
        orgId = intent.getStringExtra("org_id") ?: ""
        fragments = mutableListOf()
        pagerAdapter = PagerAdapter(this, fragments)
        // Pairs with the unregister call in onDestroy; without this line the REFRESH_IFM_MAIN
        // subscriber is never called.
        EventBus.getDefault().register(this)
    }

    override fun init() {
        initVp()
        initIndicator()
        setTitle(titleContent)
        val ivAdd = findViewById<ImageView>(R.id.iv_add)
        // 800ms 内的重复点击不响应
        ivAdd.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime changes only when a tap is accepted. For example, taps at 1000, 1500
            // and 1900 ms: 1500 is ignored because 500 ≤ 800, and 1900 is accepted because 900 >
            // 800. A Checkable view skips the throttle.
            if (currentTimeMillis - ivAdd.lastClickTime > 800L || ivAdd is Checkable) {
                ivAdd.lastClickTime = currentTimeMillis
                start(ColumnEditActivity::class.java)
            }
        }
        // This runs after initVp and initIndicator, so the adapter and tab layout already exist
        // when the result arrives.
        getColumnData()
    }

    private fun initVp() {
        val vp = findViewById<ViewPager2>(R.id.jz_child_ifm_vp)
        vp.adapter = pagerAdapter
    }

    /**
     * 获取资讯标题
     */
    private fun getColumnData() = launch(
        CustomExceptionHandler(
            onError = { e ->
                toastError(e.msg)
                showCustomError()
            })
    ) {
        // The request runs on the io dispatcher, and the steps after it that update views run back
        // in the launching context.
        val request = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getColumnData()
        }
        // The loader is hidden before the null check, so a response with null data ends here with
        // no tabs and no error view.
        hideCustomLoading()
        val data = request.data ?: return@launch
        loadColumnData(data)
    }

    /**
     * 加载数据
     */
    private fun loadColumnData(parentModel: ColumnParentModel) {
        //已订阅的
        val registerChannelList = parentModel.own
        //清空已订阅缓存
        CacheDiskStaticUtils.remove("register_column")
        // Each cached entry is an {"id","name"} object kept in server order, which is the shape
        // refreshData reads back.
        val registerJSONArray = JSONArray()
        registerChannelList.forEach {
            val indicator = findViewById<DslTabLayout>(R.id.indicator)
            indicator.addView(getTabView(it.name))
            // Tabs and fragments are appended together, so tab i always matches page i. Unlike
            // refreshData, this method does not clear them first, so a later call adds after the
            // existing ones.
            fragments.add(InformationListFragment.newInstance(it.id, orgId = orgId))
            //保存到缓存
            val registerInner = JSONObject()
            registerInner.put("id", it.id)
            registerInner.put("name", it.name)
            registerJSONArray.put(registerInner)
        }
        //设置预加载页面个数
        if (fragments.size > 1) {
            val vp = findViewById<ViewPager2>(R.id.jz_child_ifm_vp)
            // With more than one page, every page is kept off screen; for example, 4 columns give
            // a limit of 4. With 0 or 1 page the limit is left unchanged.
            vp.offscreenPageLimit = fragments.size
        }
        pagerAdapter.setNewData(fragments)
        //保存已订阅到缓存
        CacheDiskStaticUtils.put("register_column", registerJSONArray)
        //保存备选资讯到缓存
        val unRegisterJSONArray = JSONArray()
        // Candidate columns are only cached here and get no tabs or pages.
        parentModel.channelList.forEach {
            val unRegisterInner = JSONObject()
            unRegisterInner.put("id", it.id)
            unRegisterInner.put("name", it.name)
            unRegisterJSONArray.put(unRegisterInner)
        }
        //保存备选资讯频道到缓存
        CacheDiskStaticUtils.put("un_register_column", unRegisterJSONArray)
    }

    /**
     * 初始化指示器
     */
    private fun initIndicator() {
        val indicator = findViewById<DslTabLayout>(R.id.indicator)
        indicator.apply {
            configTabLayoutConfig {
                tabMaxScale = 1.05f
                tabMinScale = 0.95f
                tabEnableGradientScale = true
                tabSelectColor = Color.parseColor("#E12617")
                tabDeselectColor = Color.parseColor("#333333")

                // Only a user tap on another tab moves the pager. The jump is not animated, so no
                // page transition shows.
                onSelectIndexChange = { _, selectList, reselect, fromUser ->
                    if (fromUser && !reselect) {
                        //当前选中的索引
                        val selectIndex = selectList.first()
                        // selectList.first() is the index of the newly selected tab, and it is the
                        // same as the page index.
                        val jz_child_ifm_vp =
                            this@JzChildInformationActivity.findViewById<ViewPager2>(R.id.jz_child_ifm_vp)
                        jz_child_ifm_vp.setCurrentItem(selectIndex, false)
                    }
                }
            }
            tabIndicator.apply {
                // 指示器属性
                indicatorWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                indicatorHeight = 2 * getDpi()
                indicatorDrawable = getDrawable(R.drawable.indicator_bottom_line)
                indicatorStyle = 18
            }
        }
        //vp2和indicator建立间接绑定关系
        val vp2 = findViewById<ViewPager2>(R.id.jz_child_ifm_vp)
        // The delegate connects pager swipes to the tab layout, while the listener above handles
        // taps on tabs.
        ViewPager2Delegate.install(vp2, indicator)
    }

    /**
     * 生成tabView
     */
    private fun getTabView(content: String): View =
        (layoutInflater.inflate(R.layout.layout_column_tab, null) as TextView).apply {
            textSize = 15.0f
            text = content
        }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        // If the cache entry is missing, the array is empty, so all tabs and pages are removed and
        // none are rebuilt.
        val registerArray = CacheDiskStaticUtils.getJSONArray("register_column") ?: JSONArray()
        //清空所有的fragment
        fragments.clear()
        //清空所有tab
        findViewById<DslTabLayout>(R.id.indicator).removeAllViews()
        var i = 0
        val length = registerArray.length()
        while (i < length) {
            val jsonObject = registerArray.optJSONObject(i)
            // optString returns an empty string for a missing key, so a bad entry still gives a
            // tab and a page.
            val name = jsonObject.optString("name")
            val columnId = jsonObject.optString("id")
            fragments.add(InformationListFragment.newInstance(columnId, orgId = orgId))
            val indicator = findViewById<DslTabLayout>(R.id.indicator)
            indicator.addView(getTabView(name))
            i++
        }
        // Uses the same preload rule as loadColumnData.
        if (fragments.size > 1) {
            val vp2 = findViewById<ViewPager2>(R.id.jz_child_ifm_vp)
            vp2.offscreenPageLimit = fragments.size
        }
        pagerAdapter.setNewData(fragments)
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getColumnData()
    }

    /**
     * Retrying from the error view shows the loader and fetches the columns again, just as the
     * empty callback does.
     */
    override fun errorClickCallback() {
        showCustomLoading()
        getColumnData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the bus no longer sends events to this destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only REFRESH_IFM_MAIN is handled and other event types are ignored. It is delivered on the
     * main thread because refreshData changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: EventType) {
        when (event.eventType) {
            MyConstants.REFRESH_IFM_MAIN -> {
                refreshData()
            }
        }
    }
}
