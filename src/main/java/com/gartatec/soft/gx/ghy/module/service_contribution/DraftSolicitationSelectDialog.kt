/*
 * A partial-shadow popup lets the user pick one option from a wrapping grid and passes it to
 * confirmInvoke. On creation it preselects the option named "全部", meaning all. lastSelectPos and
 * model then track a single selection, and the isSelect flags are changed on the caller's own
 * DictModel objects. A click repaints only the newly selected row and the previously selected row.
 * Confirm ignores clicks that come too fast and shows a toast when nothing is chosen.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.content.Context
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.model.DictModel
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lxj.xpopup.impl.PartShadowPopupView
import es.dmoral.toasty.Toasty

class DraftSolicitationSelectDialog(context: Context,
                                    private var list: MutableList<DictModel>,
                                    val confirmInvoke:(DictModel)->Unit):
               PartShadowPopupView(context) {

    private lateinit var rv: RecyclerView

    private lateinit var adapter: DraftSolicitationSelectAdapter
    /**
     * -1 means nothing is selected yet; otherwise it is the index in list of the highlighted
     * option.
     */
    private var lastSelectPos=-1
    /**
     * Stays null if no option is named "全部" and the user has not tapped one, so confirm shows the
     * toast.
     */
    var model:DictModel? = null

    override fun onCreate() {
        super.onCreate()
        // If several entries share that name, the last one wins lastSelectPos and model.
        list.forEachIndexed { index, dictModel ->
            if ("全部" == dictModel.name){
                dictModel.isSelect = true
                lastSelectPos = index
                model = dictModel
            }
        }
        rv=findViewById(R.id.type_rv)
        val tvConfirm=findViewById<TextView>(R.id.tv_confirm)
        tvConfirm.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // For example, clicks at 1000 and 1500 ms: the second is dropped because 500 is not
            // over 800. A view that implements Checkable skips this check.
            if (currentTimeMillis - tvConfirm.lastClickTime > 800L || tvConfirm is Checkable) {
                tvConfirm.lastClickTime = currentTimeMillis
                if (model == null) {
                    Toasty.normal(context, "请选择分类类型!").show()
                } else {
                    confirmInvoke(model!!)
                }
            }
        }
        // Options flow left to right, wrap onto new rows and are centered vertically within each
        // row.
        val manager= FlexboxLayoutManager(context)
        manager.flexDirection=FlexDirection.ROW
        manager.flexWrap=FlexWrap.WRAP
        manager.alignItems=AlignItems.CENTER
        rv.layoutManager=manager
        adapter= DraftSolicitationSelectAdapter(list)
        adapter.setOnItemClickListener { adapter, _, position ->
            if (position==lastSelectPos) return@setOnItemClickListener
            list[position].isSelect=true
            adapter.notifyItemChanged(position)
            // The old row is cleared only after the new one is marked, and both rows are redrawn.
            if (-1!=lastSelectPos){
                list[lastSelectPos].isSelect=false
                adapter.notifyItemChanged(lastSelectPos)
            }
            lastSelectPos=position
            model = list[position]
        }
        rv.adapter=adapter

    }

    override fun getImplLayoutId(): Int = R.layout.layout_draft_solicitation_select


}
