/*
 * Shows one web page full screen from a URL handed over by the launching intent. onCreate inflates
 * the layout, sets up the WebView with JavaScript, a wide viewport and a user agent extended with
 * the stored model and country, then loads the URL from the "urlString" extra and logs a launch
 * event. Pressing Back sets RESULT_OK for the caller and finishes the activity.
 */
package com.draratro.dtv.promos.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.R;

import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;

public class WebViewActivity extends Activity {
    public static final String TAG = "WebViewActivity";

    public static final double KILOBYTE = 1024.0;

    /**
     * Assigned in onCreate, so loadUrl works only after onCreate has run.
     */
    public WebView webView;

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        String countryCd = PromoPrefsStore.getInstance(this).getCountryCode();
        String modelNo = PromoPrefsStore.getInstance(this).getModelName();
        // The suffix is appended to the default agent, giving e.g. "... SonyCEBrowser/1.0 (MODEL;
        // CC)"; a null preference value appears as the text "null".
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()
                +" SonyCEBrowser/1.0 ("+modelNo+"; "+countryCd+")");
        webView.setBackgroundColor(Color.BLACK);
        // The intent must carry extras; when the "urlString" value is absent, the else branch logs
        // an error and nothing is loaded.
        String url = getIntent().getExtras().getString("urlString");
        if (url != null) {
            loadUrl(url);
            AnalyticsLogger.logEvent("event", "Web", "launch", "displayed", new AnalyticsTracker(this).buildParams());
        } else
            Log.e(TAG, "No URL provided");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before finish so the caller sees the page was closed with Back;
            // the key event still goes on to the superclass.
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
