/*
 * Builds the account tab: a fixed list of menu rows plus header shortcuts that open native screens
 * or H5 pages, most of them wrapped in checkLogin. initData fills columnList and the adapter, and
 * init attaches them to the RecyclerView, so initData has to run first. On each onResume the
 * header is drawn at once from App.instance.myUserInfo and fresh user info is also requested. When
 * data comes back, it is stored through App.instance.updateUserInfo and loadUserInfo redraws the
 * header. Unbinding member info follows the same store-then-redraw path, so App.instance is the
 * single source the header reads.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.BaseApplication
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.ShareUtils
import com.gartatec.soft.gx.ghy.common.singleClick
import com.gartatec.soft.gx.ghy.model.ColumnModel
import com.gartatec.soft.gx.ghy.module.login.LoginActivity
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.network.Api
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyFragment : BaseFragmentImpl() {

    /**
     * Menu rows in display order; an item click reads the row's id, not its position, to pick the
     * action in skip.
     */
    private lateinit var columnList: MutableList<ColumnModel>
    private lateinit var myListAdapter: MyListAdapter

    override fun getContentRes(): Int {
        return R.layout.layout_my
    }

    override fun initData() {
        // Ids are not in row order: position 1 holds id 3 and position 4 holds id 7. Rows can be
        // added or reordered without touching skip, as long as each id keeps its case there.
        columnList = ArrayList()
        columnList.add(
            ColumnModel(
                1,
                "认证会员",
                R.mipmap.my_list_icon1
            )
        )
        columnList.add(ColumnModel(3, "在线留言", R.mipmap.my_list_icon3))
        columnList.add(ColumnModel(6, "集体劳动合同/协商", R.mipmap.my_list_icon6))
        columnList.add(ColumnModel(4, "联系我们", R.mipmap.my_list_icon4))
        columnList.add(ColumnModel(7, "分享", R.mipmap.my_list_icon_share))
        columnList.add(ColumnModel(5, "设置", R.mipmap.my_list_icon5))

        myListAdapter = MyListAdapter(columnList)
        // Example: tapping the fifth row (position 4) gives columnList[4].id = 7, which runs
        // doShare.
        myListAdapter.setOnItemClickListener { _, _, position ->
            skip(columnList[position].id)
        }
    }


    override fun init() {
        // myListAdapter is lateinit, so initData must have run before this point or the adapter
        // assignment below throws.
        requireView().findViewById<RecyclerView>(R.id.my_rv)
            .layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.my_rv)
            .adapter = myListAdapter
        initListener()
    }

    private fun initListener() {

        // This points entry and the sign entry further down open the same H5 path; only the title
        // passed differs, empty here.
        requireView().findViewById<TextView>(R.id.my_integral).singleClick {
            checkLogin {
                NewsDetailActivity.start(
                    mContext,
                    "",
                    "",
                    MyUtils.getH5Url("signIn/myPoints")
                )
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.my_request).singleClick {
            checkLogin {
                start(MyFeedBackActivity::class.java)
            }
        }
        requireView().findViewById<TextView>(R.id.my_collect).singleClick {
            checkLogin {
                NewsDetailActivity.start(
                    mContext,
                    "",
                    "我的收藏",
                    MyUtils.getH5Url("myInfo/collection")
                )
            }
        }

        requireView().findViewById<TextView>(R.id.my_msg).singleClick {
            checkLogin {
                start(MyMsgTypeActivity::class.java)
            }
        }

        requireView().findViewById<SimpleDraweeView>(R.id.my_sdv).singleClick {
            checkLogin {
                start(MyInfoActivity::class.java)
            }
        }

        // The only header action not wrapped in checkLogin; loadUserInfo shows this text only
        // while no user info is cached.
        requireView().findViewById<TextView>(R.id.my_login_tv).singleClick {
            start(LoginActivity::class.java)
        }

        requireView().findViewById<TextView>(R.id.my_sign_tv).singleClick {
            checkLogin {
                NewsDetailActivity.start(
                    mContext,
                    "",
                    "签到",
                    MyUtils.getH5Url("signIn/myPoints")
                )
            }
        }

    }

    /**
     * Ids with no case, such as 2, do nothing. Ids 3 and 4 bypass checkLogin, while 6 must pass
     * both checkLogin and checkRz before the screen opens.
     */
    private fun skip(skipType: Int) {
        when (skipType) {
            1 -> {
                checkLogin {
                    // With no memberInfo the user goes to the certification page; if member info
                    // is already bound, the same row offers to unbind it instead.
                    if (App.instance.myUserInfo?.memberInfo == null) {
                        NewsDetailActivity.start(
                            mContext,
                            "",
                            "会员认证",
                            MyUtils.getH5Url("initiate/memberCertification?from=service")
                        )
                    } else {
                        showUnBindMemberInfoDialog()
                    }

                }
            }

            3 -> start(OnlineActivity::class.java)
            4 -> NewsDetailActivity.start(
                mContext,
                "",
                "联系我们",
                MyUtils.getH5Url("myInfo/contactUs")
            )

            5 -> start(SettingActivity::class.java)
            6 -> checkLogin {
                checkRz {
                    start(TeamConsultActivity::class.java)
                }
            }

            7 -> doShare()

        }
    }

    override fun onResume() {
        super.onResume()

        // Launched first, but it suspends on the network call, so loadUserInfo below draws the
        // cached info right away and the response triggers a second redraw.
        getUserInfo()
        loadUserInfo()
    }

    private fun loadUserInfo() {

        // Two layouts: with no cached user the login prompt replaces the header group, the avatar
        // is cleared and the level, sign and department views are hidden; otherwise the group,
        // avatar, name and either a level or a department label are shown.
        App.instance.myUserInfo.let {
            if (it == null) {
                requireView().findViewById<Group>(R.id.my_login_group).visibility =
                    View.INVISIBLE
                requireView().findViewById<TextView>(R.id.my_login_tv).visibility = View.VISIBLE
                requireView().findViewById<SimpleDraweeView>(R.id.my_sdv).setImageURI("")
                requireView().findViewById<TextView>(R.id.my_level).visibility =
                    View.INVISIBLE
                requireView().findViewById<TextView>(R.id.my_sign_tv).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.my_dept_name).visibility =
                    View.GONE
            } else {
                requireView().findViewById<Group>(R.id.my_login_group).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.my_login_tv).visibility = View.GONE
                Phoenix.with(requireView().findViewById<SimpleDraweeView>(R.id.my_sdv))
                    .load(it.avatar)


                // The name comes from App.instance.userName, not from the user object read in this
                // branch.
                requireView().findViewById<TextView>(R.id.my_name)
                    .text = App.instance.userName

                // The department name wins over the VIP level. memberInfo with a non-empty
                // deptName shows my_dept_name and hides my_level. A null memberInfo, or a null or
                // empty deptName, falls back to setVipLevel.
                if (it.memberInfo == null) {
                    setVipLevel(it.vipLevel)
                } else {
                    val deptName = it.memberInfo?.deptName
                    if (deptName.isNullOrEmpty()) {
                        setVipLevel(it.vipLevel)
                    } else {
                        requireView().findViewById<TextView>(R.id.my_level).visibility =
                            View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.my_dept_name).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.my_dept_name).text = deptName
                    }
                }

                // Sign status is read from the hosting activity; when it is null the sign text
                // keeps whatever it held before.
                activity?.let { mainActivity ->
                    (mainActivity as MainActivity).signStatusModel.let { signStatusModel ->
                        if (signStatusModel != null) {
                            // The sign-in entry stays hidden whatever the status is
                            requireView().findViewById<TextView>(R.id.my_sign_tv).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.my_sign_tv).text =
                                signStatusModel.name
                        }
                    }
                }
            }
        }
    }

    private fun setVipLevel(vipLevel: Int) {
        // Always shows my_level and hides my_dept_name, which undoes the department layout from an
        // earlier draw.
        requireView().findViewById<TextView>(R.id.my_level).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.my_dept_name).visibility =
            View.GONE
        // Levels other than 0, 1 and 2 set no text, so my_level stays visible with its previous
        // text. For example, a level of 3 arriving after an earlier draw with level 2 still shows
        // the level 2 label.
        when (vipLevel) {
            0 -> {
                requireView().findViewById<TextView>(R.id.my_level).text =
                    "注册用户"
            }

            1 -> {
                requireView().findViewById<TextView>(R.id.my_level).text =
                    "临时会员"
            }

            2 -> {
                requireView().findViewById<TextView>(R.id.my_level).text =
                    "工会会员"
            }
        }
    }

    /**
     * The exception handler is empty, so a failed request leaves the cache and screen as the last
     * loadUserInfo drew them. A response with null data also changes nothing.
     */
    private fun getUserInfo() = launch(CustomExceptionHandler {
    }) {
        val model = withContext(io) {
            HttpRepository.getApiService(Api::class.java)
                .getUserInfo()
        }
        model.data?.let {
            App.instance.updateUserInfo(it)
            loadUserInfo()
        }
    }

    private fun doShare() {
        // When the fragment is detached, sharing does nothing.
        activity?.let {
            // The share link is the base domain from BaseApplication with the fixed share path
            // appended.
            ShareUtils.share(
                it,
                this,
                2,
                "",
                "我正在使用\"${resources.getString(R.string.gx_app_name)}\"APP，分享给你",
                "全面的工会服务，帮你便捷融入工会生活。",
                BaseApplication.baseApp.getDoMainUrl() + "apiShare/show-apiShare"
            )
        }
    }

    /**
     * Reached only from row id 1, when memberInfo is already set on the cached user.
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

    private fun doUnBindMemberInfo() =
        launch(CustomExceptionHandler {
            // On failure the loading indicator started before the request is hidden here as well,
            // so it does not stay up, and the error's msg is shown.
            hideLoading()
            toastNormal(it.msg)
        }) {
            showLoading()
            val response = withContext(io) {
                HttpRepository.getApiService(Api::class.java).doUnBindMemberInfo()

            }
            hideLoading()
            // The server message is shown whatever the result. The header is redrawn only when
            // data comes back, using the returned user info after it is stored in App.instance.
            toastNormal(response.msg)
            response.data?.let {
                App.instance.updateUserInfo(it)
                loadUserInfo()
            }

        }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

}
