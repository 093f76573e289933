/*
 * Hosts an InformationListFragment for one category and an optional search term, both passed in
 * through the start intent. initData reads the extras before init uses them to set a possibly
 * shortened title and to place the fragment in ifm_container.
 */
package com.gartatec.soft.gx.ghy.module.information

import android.content.Context
import android.content.Intent
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl

/**
 * @Description：获取全部消息
 */
class InformationListActivity : BaseActivityImpl() {

    private var topTitle: String = ""
    private var search: String = ""
    private var cateId: String = ""

    companion object {

        /**
         * The extra keys here must match the ones read back in initData. search defaults to empty.
         */
        fun start(context: Context, title: String, cateId: String, search: String = "") {
            val intent = Intent(context, InformationListActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("search", search)
            intent.putExtra("cate_id", cateId)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        topTitle = intent.getStringExtra("title") ?: ""
        search = intent.getStringExtra("search") ?: ""
        cateId = intent.getStringExtra("cate_id") ?: ""
    }

    override fun init() {
        //如果title超过10位，则取前9位加省略号
        if (topTitle.length > 10) {
            // A 12-character title becomes its first 9 characters plus "...", while a title of
            // exactly 10 characters is shown whole.
            setTitle("${topTitle.substring(0, 9)}...")
        } else {
            setTitle(topTitle)
        }
        val listFragment = InformationListFragment.newInstance(cateId, search)
        supportFragmentManager.beginTransaction().replace(R.id.ifm_container, listFragment).commit()
    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }

    override fun getContentRes(): Int = R.layout.layout_information_list

    override fun isShowBack(): Boolean = true

}
