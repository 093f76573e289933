/*
 * Column click handler that, inside checkRz, opens DifficultyActivity only when the member card
 * type is "1" and otherwise shows a hint dialog.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.module.column_difficulty.DifficultyActivity

class ColumnSkipAction(private val fragment: MainFragment
) : (() -> Unit) {
    override fun invoke() {
        fragment.checkRz {
            // A missing user, member info or card type falls back to "-1", so those users also get
            // the dialog instead of the activity.
            val cardType = App.instance.myUserInfo?.memberInfo?.cardType ?: "-1"
            if (cardType != "1") {
                fragment.showHintDialog(
                    "温馨提示", "您提供的证件类型不是身份证，无法查询预览，如需进入请联系工会管理员更换证件类型",
                    "确定", false
                )
                return@checkRz
            }
            fragment.start(DifficultyActivity::class.java)
        }
    }
}
