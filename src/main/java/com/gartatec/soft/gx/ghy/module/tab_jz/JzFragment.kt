/*
 * A container fragment that puts a new JzChildFragment into fl_container of layout_jz_parent
 * during init. commitAllowingStateLoss commits even after state has been saved, but that commit
 * can be lost on restore.
 */
package com.gartatec.soft.gx.ghy.module.tab_jz

import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl

class JzFragment : BaseFragmentImpl() {
    override fun init() {
        childFragmentManager.beginTransaction().replace(R.id.fl_container, JzChildFragment())
            .commitAllowingStateLoss()
    }

    override fun errorClickCallback() {

    }

    override fun emptyClickCallback() {

    }

    override fun getContentRes() = R.layout.layout_jz_parent

    override fun initData() {

    }
}
