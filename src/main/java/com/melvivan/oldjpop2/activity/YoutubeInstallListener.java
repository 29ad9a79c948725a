/*
 * Dialog button handler that dismisses the dialog and opens the market page for the package in
 * Const.PACKAGE_YOUTUBE, using activity as the context.
 */
package com.melvivan.oldjpop2.activity;

import android.content.DialogInterface;

import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;

class YoutubeInstallListener implements DialogInterface.OnClickListener {
    PlayActivity2 activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // 跳到Market去要求使用者安裝
        Global.openMarketUrl(activity, "market://details?id=" + Const.PACKAGE_YOUTUBE);
    }
}
