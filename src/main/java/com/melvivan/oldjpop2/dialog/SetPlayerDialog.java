/*
 * Lets the user pick one of two player types and saves the choice only on OK. The constructor
 * reads the stored type from AppPrefs and checks the matching radio button. Tapping a radio button
 * only updates playerType and sets playerChanged, without touching preferences. btnOK writes
 * playerType when a pick was made and reports RES_OK, while btnCancel and btnClose report
 * RES_CANCEL and drop the pick. Outside touches do nothing, and back reports RES_CANCEL through
 * BaseDialog.
 */
package com.melvivan.oldjpop2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Const;

public class SetPlayerDialog extends BaseDialog {
    
    int playerType;
    RadioButton player1Button;
    RadioButton player2Button;
    /**
     * Set by any radio tap, even one that reselects the stored type; in that case OK simply
     * rewrites the same value.
     */
    boolean playerChanged = false;
    
    public SetPlayerDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_set_ptype);

        Button button = findViewById(R.id.btnOK);
        button.setOnClickListener(clickListener);
        button = findViewById(R.id.btnCancel);
        button.setOnClickListener(clickListener);
        button = findViewById(R.id.btnClose);
        button.setOnClickListener(clickListener);

        // If the stored value matches neither constant, both buttons start unchecked and
        // playerType keeps that value until a tap.
        playerType = AppPrefs.readPlayerType(context);

        player1Button = findViewById(R.id.btnPlayer1);
        player1Button.setOnClickListener(clickListener);
        player2Button = findViewById(R.id.btnPlayer2);
        player2Button.setOnClickListener(clickListener);

        player1Button.setChecked(playerType == Const.PLAYER_TYPE1);
        player2Button.setChecked(playerType == Const.PLAYER_TYPE2);
        setCancelable(false);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int nResId = view.getId();
            switch (nResId) {
                case R.id.btnOK:
                    if (playerChanged == true) {
                        AppPrefs.writePlayerType(getContext(), playerType);
                    }
                    sendResult(BaseDialog.RES_OK, 0);
                    break;
                case R.id.btnCancel:
                case R.id.btnClose:
                    sendResult(BaseDialog.RES_CANCEL, 0);
                    break;
                case R.id.btnPlayer1:
                    playerType = Const.PLAYER_TYPE1;
                    playerChanged = true;
                    break;
                case R.id.btnPlayer2:
                    playerType = Const.PLAYER_TYPE2;
                    playerChanged = true;
                    break;
                case R.id.btnReview:
                    sendResult(BaseDialog.RES_REVIEW, 0);
                    break;
            }
        }
    };
}
