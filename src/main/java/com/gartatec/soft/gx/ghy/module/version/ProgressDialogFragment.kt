/*
 * Wraps a MyProgressDialog in a DialogFragment that cannot be closed by back press or an outside
 * touch. The dialog is built once in onCreate and returned from onCreateDialog, so setProgress
 * only works after onCreate has run.
 */
package com.gartatec.soft.gx.ghy.module.version

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.gartatec.soft.gx.ghy.weight.MyProgressDialog

class ProgressDialogFragment : DialogFragment() {

    private lateinit var mContext: Context
    private lateinit var pd: MyProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs before onCreate, so this replaces the attached context with the activity.
        // A null activity makes this cast throw.
        mContext = activity as Context
        pd = MyProgressDialog(mContext)
        isCancelable = false
        pd.setCanceledOnTouchOutside(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return pd
    }

    fun setProgress(progress: Int) {
        pd.setProgress(progress)
        pd.setPercent(progress)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    // Commits allowing state loss so showing after onSaveInstanceState does not throw
    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }

}
