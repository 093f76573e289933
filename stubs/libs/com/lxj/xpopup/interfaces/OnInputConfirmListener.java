// Stand-in for XPopup's OnInputConfirmListener (com.lxj:xpopup is not served): confirm with the typed text.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
