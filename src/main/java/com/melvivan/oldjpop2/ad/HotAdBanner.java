/*
 * Hosts one banner ad in a LinearLayout. initAd creates the HotAdSdk and inflates the caller's
 * layout into this view. setAdView and loadAd then hand the inflated views and the fetch to that
 * SDK, and a click anywhere on the banner is forwarded to it with the stored key.
 */
package com.melvivan.oldjpop2.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class HotAdBanner extends LinearLayout {
	HotAdSdk sdk;
	String appKey = "";

	public HotAdBanner(Context context) {
		super(context);

	}

	public boolean initAd(Context context, String appKey, String group, int layoutId) {
		// An empty key or group leaves sdk null, so loadAd, setAdView and clicks all do nothing
		// afterwards.
		if (appKey.isEmpty() || group.isEmpty())
			return false;
		this.appKey = appKey;
		sdk = new HotAdSdk (context, appKey, group);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutId, this, true);

		setOnClickListener(clickListener);
		return true;
	}

	public void loadAd() {
		if (sdk == null)
			return;
		sdk.loadAd();
	}

	public void setAdView(int iconImageId, int titleId, int subTitleId) {
		if (sdk != null)
			sdk.setAdView(this, iconImageId, titleId, subTitleId);
	}

	void handleClick() {
		if (sdk != null)
			sdk.onAdClicked(this.getContext(), appKey);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			handleClick();
		}
	};


}
