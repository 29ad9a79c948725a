/*
 * Shows a help page in a title-less, portrait-locked WebView with a back button. initContentView
 * chooses one of two help pages by AppPrefs.readUseGroup, enables JavaScript and DOM storage, fits
 * the page to the screen width and loads it. MyWebViewClient keeps every followed link inside the
 * same WebView and logs page and resource loads. MyWebChromeClient turns JavaScript alerts into
 * native dialogs. The back key steps back through web history before it closes the screen.
 */
package com.melvivan.oldjpop2.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.xwlib.XwLog;

public class WebActivity extends AppCompatActivity {
    private final static String TAG = "WebActivity";
    WebView webView;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btnBack:
                    close();
                    break;
            }
        }
    };
    private void initContentView(Context context) {
        setContentView(R.layout.activity_web);

        webView = findViewById(R.id.webView);
        String strAddress = "https://docs.example/help/help_jp_1.html";
        // readUseGroup returning false switches to the second help page.
        if(AppPrefs.readUseGroup(this) == false) {
            strAddress = "https://docs.example/help/help_jp_2.html";
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Wide viewport, overview mode and an initial scale of 1 together open the page zoomed out
        // to fit the screen width; pinch zoom still works without the on-screen zoom buttons.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSaveFormData(true);

        // view client
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setInitialScale(1);

        // deactivate scrollbar
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.loadUrl(strAddress);
    }
    void close() {
        finish();
        Global.closePopupAnimation(this);
    }

    @Override
    public void onBackPressed() {
        WebBackForwardList history = webView.copyBackForwardList();
        // Goes back a page while the web history allows it, and only finishes with the popup
        // animation once there is nothing to go back to.
        if (history.getCurrentIndex() > 0 || webView.canGoBack() == true){
            webView.goBack();
            webView.clearHistory();
        }else{
            finish();
            Global.closePopupAnimation(this);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because a window feature cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The orientation is fixed to portrait before the content view is built.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initContentView(this);

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(backClickListener);
    }

    class MyWebViewClient extends WebViewClient {
        /**
         * True between onPageStarted and onPageFinished, so onLoadResource logs only resources
         * requested after a page has finished loading.
         */
        boolean loading = false;
        @Override
        public void onLoadResource(WebView view, String url) {
            if (!loading) XwLog.d(TAG, "onLoadResource(finished) : " + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            XwLog.d(TAG, "onPageFinished : " + url);
            loading = false;
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            XwLog.d(TAG, "onPageStarted : " + url);
            loading = true;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            XwLog.d(TAG, url);
            return true;
        }
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            new AlertDialog.Builder(WebActivity.this)
                    .setTitle("AlertDialog")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }
    }

}
