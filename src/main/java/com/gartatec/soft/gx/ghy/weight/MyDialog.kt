/*
 * Builds a modal dialog that shows either a text message or a two-column grid of selectable
 * DictModel items, and reports the user's choice. The Builder collects settings through chained
 * setters. create() then inflates the layout, binds the views, wires the click handlers and fills
 * the content through loadContentData(). After create(), update() swaps the list and refills the
 * same views. The confirm button passes the selected index, or -1, to confirmListener, and hasNext
 * keeps the dialog open so another list can follow.
 */
package com.gartatec.soft.gx.ghy.weight

import android.app.Dialog
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.model.DictModel
import com.gartatec.soft.gx.ghy.module.column_rights_protection.TypeAdapter

/**
 * Keeps the Builder that made it, so code holding the dialog can reach builder methods such as
 * update().
 */
class MyDialog(context: Context, themeResId: Int = R.style.MyDialogStyle, var builder: Builder) :
    Dialog(context, themeResId) {


    /**
     * Setters only store values and nothing reaches the views until create() runs. Calling
     * update() before create() throws, because the view fields are lateinit and bound there.
     */
    class Builder(private val context: Context) {
        private var isCancelable = false
        private lateinit var typeRv: RecyclerView
        private lateinit var typeAdapter: TypeAdapter
        private lateinit var textGroup: Group
        private var isCancelOutside = false
        private var confirmText: String = ""
        /**
         * A value of -1 means no resource is set, so loadContentData() falls back to the content
         * string; descRes follows the same rule with desc.
         */
        private var contentRes: Int = -1
        private var descRes: Int = -1
        private var title: String = ""
        private var content: String = ""
        private var desc: String = ""
        internal var confirmListener: ((Int) -> Unit)? = null
        internal var closeListener: (() -> Unit)? = null
        internal var typeList: List<DictModel> = ArrayList()
        private lateinit var dialogTitle: TextView
        private lateinit var dialogContent: TextView
        private lateinit var dialogConfirmText: TextView
        private lateinit var dialogDesc: TextView
        /**
         * When true, confirming leaves the dialog open so the caller can supply the next list
         * through update().
         */
        internal var hasNext = false

        fun setCancelable(isCancelable: Boolean): Builder {
            this.isCancelable = isCancelable
            return this
        }

        fun setCancelOutside(isCancelOutside: Boolean): Builder {
            this.isCancelOutside = isCancelOutside
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setDesc(desc: String): Builder {
            this.desc = desc
            return this
        }

        fun setConfirmText(text: String): Builder {
            this.confirmText = text
            return this
        }

        fun setContentRes(res: Int): Builder {
            this.contentRes = res
            return this
        }

        fun setDescRes(res: Int): Builder {
            this.descRes = res
            return this
        }

        fun setConfirmListener(listener: (Int) -> Unit): Builder {
            this.confirmListener = listener
            return this
        }

        fun setCloseListener(listener: () -> Unit): Builder {
            this.closeListener = listener
            return this
        }

        fun setList(list: List<DictModel>): Builder {
            this.typeList = list
            return this
        }

        fun setHasNext(flag: Boolean): Builder {
            this.hasNext = flag
            return this
        }


        /**
         * Needs create() first, because loadContentData() writes to views that are bound in
         * create().
         */
        fun update(list: List<DictModel>) {
            this.typeList = list
            loadContentData()
        }

        fun create(): MyDialog {
            val dialog = MyDialog(context, builder = this)

            val inflater = LayoutInflater.from(context)
            val layout = inflater.inflate(R.layout.layout_my_dialog, null)

            dialogTitle = layout.findViewById(R.id.dialog_title)
            dialogContent = layout.findViewById(R.id.dialog_content)
            dialogDesc = layout.findViewById(R.id.dialog_desc)
            typeRv = layout.findViewById(R.id.dialog_type_rv)
            textGroup = layout.findViewById(R.id.text_group)
            dialogConfirmText = layout.findViewById(R.id.dialog_confirm)
            dialogContent.movementMethod = ScrollingMovementMethod.getInstance()
            typeRv.layoutManager = GridLayoutManager(context, 2)
            typeAdapter = TypeAdapter(typeList.toMutableList())
            typeAdapter.addChildClickViewIds(R.id.tv_type)
            // Keeps a single selection: a tap clears every item's isSelect and then marks the
            // tapped one, so at most one item is selected after any tap. position indexes typeList
            // because the adapter is always refilled from it.
            typeAdapter.setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.tv_type) {
                    for (i in typeList) {
                        i.isSelect = false
                    }
                    typeList[position].isSelect = true
                    typeAdapter.setList(typeList)
                }
            }
            typeRv.adapter = typeAdapter
            loadContentData()
            // Ignore repeated clicks within 800 ms
            dialogConfirmText.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // Checkable views skip the time check. Example: after a click accepted at 1000 ms,
                // a tap at 1500 is dropped because 500 is not over 800, and a tap at 1900 passes
                // because 900 is.
                if (currentTimeMillis - getLastClickTime(dialogConfirmText) > 800L
                    || dialogConfirmText is Checkable
                ) {
                    setLastClickTime(dialogConfirmText, currentTimeMillis)
                    // With no list the listener gets -1. The dialog is dismissed before the
                    // callback unless hasNext is set.
                    if (typeList.isEmpty()) {
                        if (!hasNext) {
                            dialog.dismiss()
                        }
                        confirmListener?.invoke(-1)
                    } else {
                        var index = -1
                        // Scans the whole list and keeps the last selected index, and index stays
                        // -1 if nothing was tapped. Example: three items with the second selected
                        // give 1.
                        for ((i, v) in typeList.withIndex()) {
                            if (v.isSelect) {
                                index = i
                            }
                        }
                        if (!hasNext) {
                            dialog.dismiss()
                        }
                        confirmListener?.invoke(index)
                    }
                }
            }

            dialog.setContentView(layout)
            // isCancelable controls the back key, while touches outside the dialog follow
            // isCancelOutside separately; both default to false.
            dialog.setCancelable(isCancelable)

            dialog.setCanceledOnTouchOutside(isCancelOutside)

            val close = layout.findViewById<View>(R.id.dialog_close_iv)
            // Ignore repeated clicks within 800 ms
            close.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - getLastClickTime(close) > 800L || close is Checkable) {
                    setLastClickTime(close, currentTimeMillis)
                    // Close dismisses first and then notifies closeListener, whatever hasNext is.
                    dialog.dismiss()
                    closeListener?.invoke()
                }
            }

            return dialog
        }

        /**
         * Switches between text mode, used for an empty list, and grid mode. It refreshes the
         * title and button text in both modes, so update() reapplies them too.
         */
        private fun loadContentData() {
            dialogTitle.text = title
            dialogConfirmText.text = confirmText
            if (typeList.isEmpty()) {
                typeRv.visibility = View.GONE
                textGroup.visibility = View.VISIBLE
                if (-1 == contentRes) {
                    dialogContent.text = content
                } else {
                    dialogContent.setText(contentRes)
                }

                // The description row is hidden only when no resource is set and the desc string
                // is empty.
                if (-1 == descRes) {
                    if (desc.isEmpty()) {
                        dialogDesc.visibility = View.GONE
                    } else {
                        dialogDesc.visibility = View.VISIBLE
                        dialogDesc.text = desc
                    }
                } else {
                    dialogDesc.visibility = View.VISIBLE
                    dialogDesc.setText(descRes)
                }
            } else {
                typeRv.visibility = View.VISIBLE
                textGroup.visibility = View.GONE
            }
            // The adapter is refilled in both modes, so an empty list also clears the grid.
            typeAdapter.setList(typeList)
        }
    }


}
