// Stand-in for XPopup's OnCancelListener (com.lxj:xpopup is not served): a confirm popup's cancel button.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
