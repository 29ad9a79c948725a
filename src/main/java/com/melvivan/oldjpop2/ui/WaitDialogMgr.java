/*
 * Counts nested show and hide calls over one progress dialog. Only the first show opens it and
 * only the last hide closes it. For example, show, show, hide leaves it open at count 1, and a
 * further hide closes it.
 */
package com.melvivan.oldjpop2.ui;

import android.content.Context;

import com.melvivan.oldjpop2.xwlib.XwProgressDialogMgr;

/**
 * The spinner with a count: each show needs its hide, and the spinner stays until the last one.
 */
public class WaitDialogMgr extends XwProgressDialogMgr {

	private int m_nCount = 0;

	public WaitDialogMgr() {
	}

	@Override
	public void show(Context context) {
		m_nCount++;
		if (m_nCount == 1) super.show(context);
	}

	public void hide() {
		// An extra hide at zero does nothing, so the count never goes negative.
		if (m_nCount == 0) return;
		m_nCount--;
		if (m_nCount == 0) dismiss();
	}

	public void hideAll() {
		// Closes the dialog whatever the count, for example when pending work is abandoned.
		m_nCount = 0;
		dismiss();
	}
}
