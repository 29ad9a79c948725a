/*
 * Dialog with three buttons that each report one outcome through BaseDialog.sendResult, always
 * with value 0: btnOK sends RES_OK, btnReview sends RES_REVIEW and btnClose sends RES_CANCEL. The
 * dialog is not cancelable, so outside touches do nothing, while back still sends RES_CANCEL
 * through the inherited override.
 */
package com.melvivan.oldjpop2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.melvivan.oldjpop2.R;

public class ReviewDialog extends BaseDialog {

    public ReviewDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_review);
        Button button;
        button = findViewById(R.id.btnOK);
        button.setOnClickListener(clickListener);
        button = findViewById(R.id.btnReview);
        button.setOnClickListener(clickListener);
        button = findViewById(R.id.btnClose);
        button.setOnClickListener(clickListener);
        setCancelable(false);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int nResId = view.getId();
            switch (nResId) {
                case R.id.btnOK:
                    sendResult(BaseDialog.RES_OK, 0);
                    break;
                case R.id.btnReview:
                    sendResult(BaseDialog.RES_REVIEW, 0);
                    break;
                case R.id.btnClose:
                    sendResult(BaseDialog.RES_CANCEL, 0);
                    break;
            }
        }
    };
}
