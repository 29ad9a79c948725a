/*
 * LinearLayout carrying an int index that callers set and read back, -1 until setIndex is called.
 */
package com.melvivan.oldjpop2.xwlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class XwIndexLinearLayout extends LinearLayout {

	private int m_nIndex = -1;	
	public int getIndex() { return m_nIndex; }
	public void setIndex(int value) { m_nIndex = value; }
	
	public XwIndexLinearLayout(Context context) {
		super(context);
		constructor(context);
	}
	public XwIndexLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructor(context);
	}
	public XwIndexLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		constructor(context);
	}
	/**
	 * Called last by all three constructors, so setup placed here applies however the layout is
	 * built; its body is empty.
	 */
	private void constructor(Context context) {
		
	}
}
