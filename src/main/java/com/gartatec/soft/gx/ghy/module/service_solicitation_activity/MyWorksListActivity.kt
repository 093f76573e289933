/*
 * Shows a MyWorksListFragment for one activity id. start puts the id into the intent extras,
 * initData reads it back into activityId, and init hands whatever activityId holds at that moment
 * to the fragment.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import android.content.Context
import android.content.Intent

import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl

class MyWorksListActivity : BaseActivityImpl() {

    private var activityId = ""

    override fun getContentRes() = R.layout.layout_my_works_list_activity

    override fun isShowBack() = true

    override fun initData() {
        // A missing extra becomes an empty id rather than null.
        activityId = intent.getStringExtra("activity_id") ?: ""
    }

    override fun init() {
        setTitle("我的作品")
        // commitAllowingStateLoss lets the fragment swap commit even after the activity state is
        // saved, though the swap can then be lost on restore.
        supportFragmentManager.beginTransaction().replace(com.custom.baselib.R.id.fl_container, MyWorksListFragment.newInstance(activityId)).commitAllowingStateLoss()
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

    companion object{
        fun start(context: Context,activityId:String){
            val intent = Intent(context,MyWorksListActivity::class.java)
            intent.putExtra("activity_id",activityId)
            context.startActivity(intent)
        }
    }
}
