/*
 * Button carrying an int index that callers set and read back, -1 until set; every constructor
 * makes it non-focusable.
 */
package com.melvivan.oldjpop2.xwlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class XwIndexButton extends Button {

	private int m_nIndex = -1;
	
	public int getIndex() {
		return m_nIndex;
	}

	public void setIndex(int nIndex) {
		m_nIndex = nIndex;
	}
	
	public XwIndexButton(Context context) {
		super(context);
		constructor(context);
	}
	/**
	 * Each constructor calls this after super, so the same setup holds however the button is
	 * created.
	 */
	private void constructor(Context context) {
		setFocusable(false);
	}
	public XwIndexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructor(context);
	}
	public XwIndexButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		constructor(context);
	}
}
