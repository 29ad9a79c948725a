/*
 * Dialog base, styled with FullScreenDialogTheme by default, that reports one result code and an
 * int value to an optional listener. sendResult delivers at most once, so later calls, including
 * back presses, are ignored. It never dismisses the dialog, so closing it is left to the listener
 * or subclass. Back reports RES_CANCEL instead of running the default cancel.
 */
package com.melvivan.oldjpop2.dialog;

import android.app.Dialog;
import android.content.Context;

import com.melvivan.oldjpop2.R;

public class BaseDialog extends Dialog {

    public interface OnDialogResult {
        public void onDialogResult(BaseDialog dialog, int resultCode, int value);
    }
    public final static int RES_CANCEL = 2;
    public final static int RES_FAIL = 3;
    public final static int RES_OK = 1;
    public final static int RES_REVIEW = 11;

    protected OnDialogResult resultListener = null;
    protected boolean resultSent = false;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(Context context) {
        super(context, R.style.FullScreenDialogTheme);
    }

    @Override
    public void onBackPressed() {
        sendResult(RES_CANCEL, 0);
    }

    /**
     * resultSent is set even when no listener is attached, so a result sent before
     * setOnDialogResult is lost and later ones are blocked.
     */
    public void sendResult(int resultCode, int value) {
        if (resultSent == true) return;
        resultSent = true;
        if (resultListener != null) {
            resultListener.onDialogResult(this, resultCode, value);
        }
    }

    public void setOnDialogResult(OnDialogResult dialogResultListener) {
        this.resultListener = dialogResultListener;
    }
}
