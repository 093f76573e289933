/*
 * Lets the user move columns between a subscribed grid and an unsubscribed grid, and saves the
 * result. Both lists are read from disk-cache JSON arrays of id/name objects under
 * "register_column" and "un_register_column". init uses the adapters built in initData, so
 * initData must run first. Taps move items between the two lists. Saving needs at least 8
 * subscribed columns and sends their ids to the server. Only after that succeeds does it rewrite
 * both cache arrays, post a refresh event and close the screen.
 */
package com.gartatec.soft.gx.ghy.module.main_information

import android.view.View
import android.widget.Checkable

import androidx.recyclerview.widget.GridLayoutManager

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api

import java.util.ArrayList

import kotlinx.android.synthetic.main.layout_column_edit.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

class ColumnEditActivity : BaseActivityImpl() {

    private lateinit var unRegisterAdapter: ColumnEditUnRegisterAdapter
    private lateinit var registerAdapter: ColumnEditRegisterAdapter
    lateinit var registerData: MutableList<IfmColumnModel>
    private lateinit var unRegisterData: MutableList<IfmColumnModel>

    override fun getContentRes() = R.layout.layout_column_edit

    override fun isShowBack() = true

    override fun initData() {
        registerData = ArrayList()
        unRegisterData = ArrayList()
        // A missing cache entry falls back to an empty array, so that list simply starts empty.
        val registerArray = CacheDiskStaticUtils.getJSONArray("register_column") ?: JSONArray()
        for (i in 0 until registerArray.length()) {
            val item = registerArray.optJSONObject(i)
            // optString gives an empty string for an absent key, so incomplete entries still
            // produce a model.
            val id = item.optString("id")
            val name = item.optString("name")
            registerData.add(IfmColumnModel(id, name))
        }

        val unRegisterArray = CacheDiskStaticUtils.getJSONArray("un_register_column") ?: JSONArray()
        for (i in 0 until unRegisterArray.length()) {
            val item = unRegisterArray.optJSONObject(i)
            val id = item.optString("id")
            val name = item.optString("name")
            unRegisterData.add(IfmColumnModel(id, name))
        }
        registerAdapter = ColumnEditRegisterAdapter(registerData)
        // Only these two child views raise the child-click callback handled in init.
        registerAdapter.addChildClickViewIds(
            R.id.item_delete,
            R.id.item_tv
        )
        unRegisterAdapter = ColumnEditUnRegisterAdapter(unRegisterData)
    }

    override fun init() {
        setTitle("栏目订阅")
        val draggableModule = registerAdapter.draggableModule
        // 设置item是否可被拖拽
        draggableModule.isDragEnabled = true

        register_rv.layoutManager = GridLayoutManager(mContext, 4)
        register_rv.adapter = registerAdapter
        un_register_rv.layoutManager = GridLayoutManager(mContext, 4)
        un_register_rv.adapter = unRegisterAdapter

        // The item is appended before removeAt runs, so position still points at the tapped item
        // when it is read and removed.
        unRegisterAdapter.setOnItemClickListener { _, _, position ->
            registerData.add(unRegisterData[position])
            registerAdapter.setList(registerData)
            unRegisterData.removeAt(position)
            unRegisterAdapter.notifyItemRemoved(position)
        }
        // The delete icon and the title both send the item to the end of the unsubscribed list.
        registerAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.item_delete -> {
                    unRegisterData.add(registerData[position])
                    unRegisterAdapter.setList(unRegisterData)
                    registerData.removeAt(position)
                    registerAdapter.notifyItemRemoved(position)
                }
                R.id.item_tv -> {
                    unRegisterData.add(registerData[position])
                    unRegisterAdapter.setList(unRegisterData)
                    registerData.removeAt(position)
                    registerAdapter.notifyItemRemoved(position)
                }
                else -> {
                }
            }
        }

        tvSave?.visibility = View.VISIBLE
        tvSave?.let { saveView ->
            // Ignore repeated clicks within 800 ms
            saveView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // For example, with clicks at 1000 ms and 1500 ms the gap is 500, which is not
                // over 800, so the second click is ignored; a click at 1900 ms passes. A Checkable
                // view skips the throttle.
                if (currentTimeMillis - saveView.lastClickTime > 800L || saveView is Checkable) {
                    saveView.lastClickTime = currentTimeMillis
                    // At least 8 subscribed columns are required, which also keeps the id string
                    // below from being empty.
                    if (registerData.size < 8) {
                        toastNormal("栏目数量不能少于8个")
                    } else {
                        saveColumn()
                    }
                }
            }
        }
    }

    override fun emptyClickCallback() {}

    override fun errorClickCallback() {}

    /**
     * A failure in the block goes to this handler, which hides the loading view and shows the
     * error. The steps after the failing call do not run, so the cache keeps its old contents and
     * the screen stays open.
     */
    fun saveColumn(): Job = launch(
        CustomExceptionHandler {
            hideLoading()
            toastError(it.msg)
        }
    ) {
        showLoading()
        var ids = ""
        // Joins ids with commas and no trailing comma; for example, ids 3, 7 and 9 give "3,7,9".
        registerData.forEachIndexed { index, model ->
            ids += if (index == registerData.size - 1) model.id else "${model.id},"
        }
        // The request runs on the io dispatcher. Its result is not used; the apply block only
        // serves as the success path once the call returns.
        withContext(io) { HttpRepository.getApiService(Api::class.java).addChannel(ids) }.apply {
            hideLoading()
            toastNormal("保存成功")
            // The cache is written in the current list order, so the next initData restores the
            // same arrangement.
            val registerArray = JSONArray()
            registerData.forEach {
                val item = JSONObject()
                item.put("id", it.id)
                item.put("name", it.name)
                registerArray.put(item)
            }
            CacheDiskStaticUtils.put("register_column", registerArray)
            val unRegisterArray = JSONArray()
            unRegisterData.forEach {
                val item = JSONObject()
                item.put("id", it.id)
                item.put("name", it.name)
                unRegisterArray.put(item)
            }
            CacheDiskStaticUtils.put("un_register_column", unRegisterArray)
            // Posts REFRESH_IFM_MAIN so that subscribers can reload their columns from the updated
            // cache.
            EventBus.getDefault().post(EventType(MyConstants.REFRESH_IFM_MAIN))
            finish()
        }
    }
}
