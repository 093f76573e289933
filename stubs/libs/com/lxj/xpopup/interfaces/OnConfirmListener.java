// Stand-in for XPopup's OnConfirmListener (com.lxj:xpopup is not served): a confirm popup's confirm button.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
