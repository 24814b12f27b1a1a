/*
 * Shows a full-screen WebView dialog for a promotion page. It has a close button, a "don't show
 * for today" text and a checkbox. Tapping the text or checking the box stores the current day of
 * month in PlayerPrefs under PROPERTY_PROMOTION_DAILY + "_" + mKey and closes the dialog.
 * Unchecking the box stores -1 under that key. Listener callbacks follow the same pattern as the
 * base view: OnOpened at construction, OnClosed on each close path, and OnButtonClicked from page
 * JavaScript. The mIsError flag is shared by the WebViewClient callbacks and decides whether the
 * WebView is visible once a page finishes.
 */
package com.garnonex.nfreesimple;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

/**
 * A dialog whose dismissal can be remembered per promotion key; the stored value holds only a day
 * number, with no month or year.
 */
public class NFreePromotionView extends Dialog {

    private boolean mIsError = false;

    /**
     * Suffix of the PlayerPrefs key; for example, key "event1" gives
     * "nfree_promotionview_show_event1".
     */
    private String mKey;
    private String mDontShowForToday;
    private String mURL;
    private boolean mUseProgress;
    private boolean mCancelable;
    private NFreeViewManager.DelegateShowListener mShowListenerView = null;

    private ProgressBar mProgressBar;
    private WebView mWebView;

    private CheckBox mCheckBox;
    //------------------------------------------------------

    public static final String PROPERTY_PROMOTION_DAILY = "nfree_promotionview_show";

    /**
     * Bound to the constructing thread's looper; bridge callbacks are posted through it.
     */
    private final Handler handler = new Handler();

    //------------------------------------------------------

    public NFreePromotionView(String key, String dontShowForToday, String url, boolean useProgress, boolean cancelable, NFreeViewManager.DelegateShowListener listener) {
        // OnOpened fires here, before the dialog is shown.
        super( UnityPlayer.currentActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mURL = url;
        mKey = key;
        mDontShowForToday = dontShowForToday;
        mUseProgress = useProgress;
        mShowListenerView = listener;
        mCancelable = cancelable;

        if(mShowListenerView != null) mShowListenerView.OnOpened();
    }

    /**
     * Wires the close button, the "don't show" text, the checkbox and the WebView, then starts
     * loading mURL.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        setContentView(NFreeSecurity.GetResourceID("layout", "nfree_webview_promotionview"));

        // onBackPressed below checks mCancelable again because it overrides the default back
        // handling.
        setCancelable(mCancelable);

        mProgressBar = (ProgressBar) findViewById(NFreeSecurity.GetResourceID("id", "nfree_noticeview_progressbar"));
        if(!mUseProgress){
            mProgressBar.setVisibility(View.GONE);
        }

        Button close = (Button) findViewById(NFreeSecurity.GetResourceID("id", "nfree_noticeview_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( mWebView != null ) {
                    mWebView.loadUrl("about:blank");
                }

                cancel();

                if (mShowListenerView != null) {
                    mShowListenerView.OnClosed();
                }
            }
        });

        TextView dont_show_for_today_textView = (TextView) findViewById(NFreeSecurity.GetResourceID("id", "nfree_noticeview_dont_show_for_today"));
        if( dont_show_for_today_textView != null ) {
            // A null or empty label keeps the text that the layout already has.
            if (mDontShowForToday != null && !TextUtils.isEmpty(mDontShowForToday))
                dont_show_for_today_textView.setText(mDontShowForToday);
        }

        dont_show_for_today_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores Calendar.DATE, the day of month from 1 to 31; dismissing on the 5th
                // stores 5.
                PlayerPrefs.SetInt(PROPERTY_PROMOTION_DAILY + "_" + mKey, Calendar.getInstance().get(Calendar.DATE));

                if ( mWebView != null ) {
                    mWebView.loadUrl("about:blank");
                }

                cancel();

                if (mShowListenerView != null) {
                    mShowListenerView.OnClosed();
                }
            }
        });

        mCheckBox = (CheckBox) findViewById(NFreeSecurity.GetResourceID("id", "nfree_noticeview_checkbox"));
        // Checking the box does the same as tapping the text: it stores the day, blanks the page,
        // cancels the dialog and reports OnClosed.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // remember the day of month on which the promotion was dismissed
                    int day = Calendar.getInstance().get(Calendar.DATE);
                    PlayerPrefs.SetInt(PROPERTY_PROMOTION_DAILY + "_" + mKey, day);

                    if ( mWebView != null ) {
                        mWebView.loadUrl("about:blank");
                    }

                    cancel();
                    if (mShowListenerView != null) {
                        mShowListenerView.OnClosed();
                    }

                } else {
                    // -1 matches no day of month, so unchecking clears the stored dismissal.
                    PlayerPrefs.SetInt(PROPERTY_PROMOTION_DAILY + "_" + mKey, -1);
                }
            }
        });

        // The WebView is looked up after the click handlers are set; their null checks cover a
        // click arriving before this line runs.
        mWebView = (WebView) findViewById(NFreeSecurity.GetResourceID("id", "nfree_noticeview_webview"));

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        mWebView.setScrollbarFadingEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);


        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setBackgroundColor(Color.WHITE);

        mWebView.addJavascriptInterface(new AndroidBridge(), "android");

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default result lets the WebView load the link itself; the error
                // flag is cleared so the new page starts clean.
                mIsError = false;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                mIsError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the WebView is hidden on error; the base view also hides the WebView's
                // parent.
                if ( mIsError ) {
                    mWebView.setVisibility(View.GONE);
                } else {
                    mWebView.setVisibility(View.VISIBLE);
                }

                // The blank page loaded on close or back does not count, so only a real page
                // finishing removes the progress bar.
                if( url.compareTo("about:blank") != 0 && mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }

                super.onPageFinished(view, url);
            }
        });

        Log.d("NFreePromotionView", "Promotion URL is " + mURL);
        mWebView.loadUrl(mURL);
        // Asks for a new layout pass after the load starts, so the WebView is measured with the
        // settings above.
        mWebView.requestLayout();
    }

    // 백키 눌렀을때 처리
    @Override
    public void onBackPressed() {

        // Same back-key rules as the base view: step back while history exists and the page is not
        // the start URL, otherwise close only when cancelable.
        if(mWebView.canGoBack()) {
            if(mWebView.getUrl().equals(mURL)){
                if(!mCancelable) return;
                if(mShowListenerView != null){
                    mShowListenerView.OnClosed();
                }

                mWebView.loadUrl("about:blank");

                super.onBackPressed();
            }else{
                // The error flag is cleared before going back, so the earlier page is judged on
                // its own load.
                mIsError = false;
                mWebView.goBack();
            }
        }else{
            if(!mCancelable) return;
            if(mShowListenerView != null){
                mShowListenerView.OnClosed();
            }

            mWebView.loadUrl("about:blank");
            super.onBackPressed();
        }
    }

    /**
     * Exposed to page scripts as window.android; callAndroid runs on a WebView thread, so it posts
     * the call to the handler.
     */
    private class AndroidBridge {
        @JavascriptInterface
        public void callAndroid(final String arg) { // must be final
            handler.post(new Runnable() {
                public void run() {

                    if(mShowListenerView != null){
                        mShowListenerView.OnButtonClicked(arg);
                    }
                }
            });
        }
    }
}
