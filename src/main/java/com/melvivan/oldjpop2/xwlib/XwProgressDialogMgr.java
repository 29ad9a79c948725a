/*
 * Wait-dialog variant that shows a non-cancelable spinner ProgressDialog with a preset message.
 */
package com.melvivan.oldjpop2.xwlib;

import android.app.ProgressDialog;
import android.content.Context;

public class XwProgressDialogMgr extends XwWaitDialogMgr {

	protected ProgressDialog dialog = null;

	private String m_strMessage = "";

	@Override
	protected void dismiss() {
		if( dialog != null ){
			try{
				dialog.dismiss();
			}catch (Exception e){
			}
			// Cleared even if dismiss throws, so the next show builds a fresh dialog.
			dialog = null;
		}
	}

	@Override
	protected void show(Context context) {
		// A dialog that is already showing is left alone, so repeated calls do not stack; the
		// message is read only here, so setMessage must come first.
		if (dialog == null) {
			try{
				dialog = new ProgressDialog(context);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage(m_strMessage);
				dialog.setCancelable(false);
				dialog.show();
			}catch (Exception e){
			}
		}
	}

	public void setMessage(String value){
		m_strMessage = value;
	}

}
