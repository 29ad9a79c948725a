/*
 * ImageView carrying one string, param, that callers set and read back; it starts empty and the
 * constructors add nothing to ImageView.
 */
package com.melvivan.oldjpop2.xwlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XwParamImageView extends ImageView {

	String param = "";

	public String getParam(){return param; }
	public void setParam(String value){ param = value; }


	public XwParamImageView(Context context) {
		super(context);
	}

	public XwParamImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XwParamImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
