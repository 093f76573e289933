/*
 * Reports a dialog's outcome to its caller as a short string code.
 */
package com.gartatec.soft.gx.ghy.dialog;

public interface DialogCallBack {
    void onDialogCallBack(String code);
}
