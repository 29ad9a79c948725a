/*
 * Fetches a list of banner ads over HTTP, filters it, and shows one ad chosen by weight in views
 * the caller registered. loadAd clears the list and starts LoadTask, whose background step posts
 * the key and group and parses the JSON reply into ads. Its onPostExecute then calls
 * onLoadFinished on the main thread, which picks currentAd, notifies the listener and fills the
 * views. currentAd and lastSelectTime are shared by the selection methods: getBestAd keeps the
 * current pick, while getBestNextAd replaces it once refreshInterval seconds have passed. A click
 * opens the ad's link and reports the hit in a separate background task.
 */
package com.melvivan.oldjpop2.ad;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.ui.WaitDialogMgr;
import com.melvivan.oldjpop2.xwlib.XwGlobal;
import com.melvivan.oldjpop2.xwlib.XwLog;
import com.melvivan.oldjpop2.xwlib.XwNet;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Banner Ad SDK.
 * Usage :
 *  1. pass appkey, group when constructor
 *  2. register your ad controls - setAdView()
 *  3. call loadAd() for first ad
 */
public class HotAdSdk {
	/**
	 * Compared with each ad's minver and maxver in parseAds to drop ads that do not support this
	 * SDK level.
	 */
	private static final int HOTAD_SDK_VERSION = 1;
	private static final String URL_GET_AD = "http://ads.example/sc/ad/get_ad.php";
	private static final String URL_AD_HIT = "http://ads.example/sc/ad/ad_hit.php";
	private static final int ACTION_EXPOSE = 1;
	private static final int ACTION_CLICK = 2;
	private static final int ACTION_INSTALL = 3;

	private static final int STATE_NONE = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_LOAD_SUCCESS = 3;
	private static final int STATE_LOAD_FAIL = 4;

	private static final String TAG = "HotAdSdk";
	private static final String DIR_ICON = "AdIcon";


	Context context = null;
	String appKey;
	String group;
	/**
	 * Filled by LoadTask on a background thread and read by the selection methods; loadAd clears
	 * it before each fetch.
	 */
	ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
	LoadTask loadTask;
	HotAdListener listener = null;
	/**
	 * Seconds a chosen ad stays current in getBestNextAd; setAdRefreshInterval changes it.
	 */
	int refreshInterval = 60;
	/**
	 * Stays set until loadAd resets it to null or getBestNextAd picks again after the interval;
	 * onAdClicked reads it.
	 */
	AdInfo currentAd;
	long lastSelectTime = 0;

	ImageView iconView;
	TextView titleView;
	TextView subTitleView;
	View adView;

	public interface HotAdListener {
		void onHotAdLoaded(boolean success, HotAdSdk sdk);
	}

	public static class AdInfo {
		public int m_nId = 0;
		public String m_strTitle = "";
		public String m_strSubTitle = "";
		public String m_strImgUrl = "";
		public String m_strClickUrl = "";
		public String m_strPackage = "";
		public int m_nMinOS = 0;	/* MIN_OS */
		public int m_nMinVer = 0;
		public int m_nMaxVer = 0;
		public int m_nWeight = 0;
	};


	public HotAdSdk(Context c, String key, String grp) {
		context = c;
		appKey = key;
		group = grp;

		// Creates the icon cache folder under the app's files directory; any failure is ignored.
		String dir = getIconDir(context);
		try {
			File dstDir = new File (dir);
			if (dstDir.isDirectory() == false)
				dstDir.mkdir();
		}
		catch (Exception e) {
		}
	}

	static String getTag() { return TAG; }

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static String getIconDir(Context context) {
		return context.getFilesDir().getPath() + "/" + DIR_ICON;
	}

	/**
	 * Maps a url to its cache file inside the icon folder, named by Global.getFileNameFromUrl.
	 */
	public static String getIconPathFromUrl(Context context, String url) {
		String name = Global.getFileNameFromUrl(url);
		return getIconDir(context) + "/" + name;
	}

	/* load icon from url or cache */
	public static void loadIcon(Context context, ImageView iconView, String path, WaitDialogMgr dialog) {
		// A cached file is shown at once, with no download and no dialog; otherwise LoadIconTask
		// downloads it and the dialog stays up until its onPostExecute hides it.
		String saveFile = getIconPathFromUrl(context, path);

		if (Global.isFileExist(saveFile)) {
			Bitmap bm = XwGlobal.loadBitmapFromFile(saveFile);
			if (bm != null)
				iconView.setImageBitmap(bm);
			return;
		}

		LoadIconTask iconTask = new LoadIconTask(context, iconView, path, dialog);
		iconTask.execute();

		if (dialog != null)
			dialog.show(context);
	}

	static class LoadIconTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * A weak reference, so a pending download does not keep the view alive; if the view is
		 * gone when the download ends, no bitmap is set.
		 */
		WeakReference<ImageView> viewRef;
		String url;
		Context context;
		WaitDialogMgr waitDialog;

		public LoadIconTask(Context c, ImageView imgView, String imgUrl, WaitDialogMgr dlg) {
			context = c;
			viewRef = new WeakReference<ImageView>(imgView);
			url = imgUrl;
			waitDialog = dlg;
		}

		protected Boolean doInBackground(Void... param) {
			String saveFile = getIconPathFromUrl(context, url);

			// Writes to the same cache path that loadIcon checks, so later calls for this url skip
			// the download.
			if (!XwNet.httpDownloadFile (url, saveFile))
				return false;

			return true;
		}

		protected void onPostExecute(Boolean result) {
			// The dialog is hidden whether or not the download succeeded, and any exception while
			// decoding or setting the bitmap is swallowed.
			try {
				if (waitDialog != null)
					waitDialog.hide();

				if (result) {
					String saveFile = getIconPathFromUrl(context, url);

					if (Global.isFileExist(saveFile)) {
						ImageView iconView = viewRef.get();
						if (iconView != null) {
							Bitmap bm = XwGlobal.loadBitmapFromFile(saveFile);
							if (bm != null) {
								iconView.setImageBitmap(bm);
							}
						}
					}
				}
			}
			catch (Exception e) {
			}
		}
	}

	class LoadTask extends AsyncTask<Void, Void, Boolean> {

		public LoadTask(Context c) {
		}

		protected Boolean doInBackground(Void... param) {

			ContentValues values = new ContentValues();
			// The key goes through Global.encodeText, while the group is sent as is.
			values.put("app_key", Global.encodeText(appKey));
			values.put("grp", group);

			String strRet = "";

			try {
				strRet = XwNet.httpDownPost(URL_GET_AD, values, Const.SOCKET_TIMEOUT);
			}
			catch (Exception e) {
				return false;
			}

			// If onDestroy cancelled the task during the request, it stops here before the parse
			// adds anything to ads.
			if (isCancelled())
				return false;

			if (!parseAds (strRet))
				return false;

			return true;
		}

		protected void onPostExecute(Boolean result) {
			// Keeps a cancelled task from calling onLoadFinished, so there is no listener callback
			// or view update after onDestroy.
			if (isCancelled())
				return;

			onLoadFinished(result);
		}

		boolean parseAds(String result) {
			try {
				JSONObject json = new JSONObject (result);
				// A missing res_code or res_msg, or any missing field in an entry, throws and
				// fails the whole parse; entries added before the throw stay in ads.
				int resCode = json.getInt("res_code");
				String msg = json.getString("res_msg");

				// Any nonzero res_code counts as a failure and adds no ads.
				if (resCode != 0)
					return false;

				JSONArray arAd = json.getJSONArray("list");
				// An entry is skipped when the device OS is below minos, when minver or maxver
				// excludes HOTAD_SDK_VERSION (0 means no bound), or when its package is already
				// installed. With version 1, minver 2 is skipped and maxver 1 is kept.
				for (int i = 0; i < arAd.length(); i++) {
					JSONObject objAd = arAd.getJSONObject(i);
					AdInfo ad = new AdInfo();

					ad.m_nId = objAd.getInt("seq");
					ad.m_strTitle = objAd.getString("title");
					ad.m_strSubTitle = objAd.getString("stitle");
					ad.m_strImgUrl = objAd.getString("img");
					ad.m_nMinOS = objAd.getInt("minos");
					ad.m_nMinVer = objAd.getInt("minver");
					ad.m_nMaxVer = objAd.getInt("maxver");
					ad.m_nWeight = objAd.getInt("weight");
					ad.m_strClickUrl = objAd.getString("curl");
					ad.m_strPackage = objAd.getString("pkg");

					/* check os version */
					if (ad.m_nMinOS > 0) {
						int os = Global.getAndroidVersionCode();

						if (os < ad.m_nMinOS)
							continue;
					}

					/* check sdk version */
					if (ad.m_nMinVer > 0
							&& ad.m_nMinVer > HOTAD_SDK_VERSION) {
						continue;
					}
					if (ad.m_nMaxVer > 0
							&& ad.m_nMaxVer < HOTAD_SDK_VERSION) {
						continue;
					}

					/* check installed app */
					if (ad.m_strPackage.length() > 0
							&& Global.isPackageInstalled(context, ad.m_strPackage)) {
						XwLog.d(getTag(), "installed package : " + ad.m_strPackage);
						continue;
					}

					XwLog.d(getTag(), "ad=" + ad.m_strTitle);
					ads.add(ad);
				}
			}
			catch (Exception e) {
				XwLog.e(getTag(), "parse exception : " + e.getMessage());
				return false;
			}

			return true;
		}


	}

	void onLoadFinished(boolean result) {
		loadTask = null;

		try {
			// With an empty list, or total weight 0, no ad is chosen, and the listener gets false
			// even if the request itself succeeded.
			AdInfo ad = getBestAd();
			if (ad == null)
				result = false;

			if (listener != null)
				listener.onHotAdLoaded(result, this);

			// Shows the same ad that getBestAd just stored in currentAd.
			refreshViews();
		}
		catch (Exception e) {
		}
	}

	void refreshViews() {
		AdInfo ai = getBestAd();
		if (ai == null)
			return;

		try {
			if (adView != null) {
				// Glide fetches the image straight from m_strImgUrl; this path does not use the
				// icon cache.
				Glide.with(adView.getContext()).load(ai.m_strImgUrl).into(iconView);
				if (titleView != null)
					titleView.setText(ai.m_strTitle);
				if (subTitleView != null)
					subTitleView.setText(ai.m_strSubTitle);
			}
		}
		catch (Exception e) {
			XwLog.d(getTag(), "refreshViews() exception : " + e.getMessage());
		}
	}

	public AdInfo getBestAd() {
		// Returns the stored pick without checking the interval.
		if (currentAd != null)
			return currentAd;

		int idx = getBestAdIndex();
		if (idx < 0)
			return null;

		currentAd = ads.get(idx);
		lastSelectTime = getCurrentTime();
		return currentAd;
	}

	public int getBestAdIndex() {
		// -1 means no ad can be chosen; callers treat it as none.
		if (ads.size() == 0)
			return -1;
		int totalWeight = 0;

		for (int i = 0; i < ads.size(); i++)
			totalWeight += ads.get(i).m_nWeight;
		if (totalWeight <= 0)
			return -1;
		int weightSum = 0;

		// Weighted pick: with weights 3, 1, 6 the total is 10, so randnum 0 to 2 gives index 0, 3
		// gives index 1, and 4 to 9 gives index 2. When no weight is negative, an entry of weight
		// 0 is never picked.
		Random random = new Random(System.currentTimeMillis());
		int randnum = random.nextInt(totalWeight);

		for (int idx = 0; idx < ads.size(); idx++) {

			weightSum += ads.get(idx).m_nWeight;
			if (randnum < weightSum) {
				XwLog.d(getTag(), "best index : " + idx);
				return idx;
			}
		}

		return -1;
	}

	public AdInfo getBestNextAd() {
		long now = getCurrentTime();

		/* not expired yet */
		if (now < lastSelectTime + refreshInterval*1000)
			return currentAd;

		int idx = getBestAdIndex();
		// Returns null but leaves currentAd as it was.
		if (idx < 0)
			return null;

		currentAd = ads.get(idx);
		lastSelectTime = getCurrentTime();
		return currentAd;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void loadAd() {
		ads.clear();
		currentAd = null;
		loadTask = new LoadTask(context);
		loadTask.execute();
	}

	public void loadNextAd() {
		if (ads.size() > 0) {
			// Called for its effect on currentAd; refreshViews then shows whichever ad is current.
			getBestNextAd();
			refreshViews();
		}
		else
			XwLog.d(getTag(), "loadNextAd() : ad empty!!!!!!!!!!");
	}

	public void onAdClicked(Context context, final String appkey) {
		// Clicks before any ad is chosen, or on an ad with no click url, do nothing.
		if (currentAd == null || currentAd.m_strClickUrl.isEmpty())
			return;

		Global.openUrl(context, currentAd.m_strClickUrl);

		// Copied to a final local so the background task reports the clicked ad even if currentAd
		// changes meanwhile.
		final int adSeq = currentAd.m_nId;

		/* request hit */
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				ContentValues values = new ContentValues();
				values.put("app_key", Global.encodeText(appkey));
				values.put("version", Global.getAppVersionNo(HotAdSdk.this.context));
				values.put("ad_seq", adSeq);
				values.put("action", ACTION_CLICK);

				try {
					// The reply is ignored and network errors are swallowed, so a lost hit is not
					// sent again.
					XwNet.httpDownPost(URL_AD_HIT, values, Const.SOCKET_TIMEOUT);
				}
				catch (Exception e) {

				}

				return null;
			}

		}.execute();

	}

	public void onDestroy() {
		// Cancels a pending fetch; the isCancelled check in onPostExecute then skips
		// onLoadFinished.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	public void setAdListener(HotAdListener listener) {
		this.listener = listener;
	}

	public void setAdRefreshInterval(int sec) {
		refreshInterval = sec;
	}

	public void setAdView(View view, int iconImageId, int titleId, int subTitleId) {
		adView = view;
		// The view must contain these ids. A subtitle id of 0 or less leaves any earlier
		// subTitleView as it was.
		iconView = adView.findViewById(iconImageId);
		titleView = adView.findViewById(titleId);
		if (subTitleId > 0)
			subTitleView = adView.findViewById(subTitleId);

	}

}
