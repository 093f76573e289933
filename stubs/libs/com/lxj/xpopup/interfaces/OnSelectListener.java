// Stand-in for XPopup's OnSelectListener (com.lxj:xpopup is not served): a list popup's chosen row.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
