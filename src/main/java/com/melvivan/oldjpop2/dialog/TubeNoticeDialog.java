/*
 * Shows a notice with an OK button and, once the stored notice count is 0 or more, a hide
 * checkbox. While the count is negative each OK adds one to it, so a stored -2 needs two OKs
 * before the checkbox appears on a later showing. When the checkbox is visible and checked, OK
 * stores the hide flag. OK reports RES_OK, and back reports RES_CANCEL.
 */
package com.melvivan.oldjpop2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AppPrefs;

public class TubeNoticeDialog extends BaseDialog {

    Button okButton;
    CheckBox hideCheckBox;
    int noticeCount;

    public TubeNoticeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_tube_notice);

        okButton = findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);

        noticeCount = AppPrefs.readTubeNoticeCount(context);
        hideCheckBox = findViewById(R.id.chkHide);
        if (noticeCount < 0) hideCheckBox.setVisibility(View.GONE);
        else hideCheckBox.setVisibility(View.VISIBLE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int resId = view.getId();
            switch (resId) {
                case R.id.btnOK:
                    onOkClicked();
                    break;
                case R.id.btnCancel:
                    sendResult(BaseDialog.RES_CANCEL, 0);
                    break;
            }
        }
    };

    /**
     * The count only grows while it is negative; at 0 or above it stays unchanged and only the
     * checkbox matters.
     */
    void onOkClicked() {
        if (noticeCount < 0) {
            AppPrefs.writeTubeNoticeCount(getContext(), noticeCount + 1);
        } else {
            if (hideCheckBox.isChecked() == true) {
                AppPrefs.writeHideTubeNoticePopup(getContext(), true);
            }
        }
        sendResult(BaseDialog.RES_OK, 0);
    }

    @Override
    public void onBackPressed() {
        sendResult(BaseDialog.RES_CANCEL, 0);
    }
}
