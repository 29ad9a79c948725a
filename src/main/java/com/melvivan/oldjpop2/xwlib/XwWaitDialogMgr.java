/*
 * Leaves the way a wait indicator is shown and dismissed to subclasses.
 */
package com.melvivan.oldjpop2.xwlib;

import android.content.Context;

/**
 * A wait indicator that a subclass shows and dismisses.
 */
public abstract class XwWaitDialogMgr {

	protected abstract void show(Context context);

	protected abstract void dismiss();
}
