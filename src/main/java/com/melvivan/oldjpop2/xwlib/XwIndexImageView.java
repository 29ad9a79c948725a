/*
 * ImageView carrying an int index that callers set and read back; it stays -1 until setIndex is
 * called, and the constructors add nothing to ImageView.
 */
package com.melvivan.oldjpop2.xwlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XwIndexImageView extends ImageView {

	int index = -1;
	
	public int getIndex() { return index; }
	public void setIndex(int value) { index = value; }
	
	public XwIndexImageView(Context context) {
		super(context);
	}
	public XwIndexImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public XwIndexImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
