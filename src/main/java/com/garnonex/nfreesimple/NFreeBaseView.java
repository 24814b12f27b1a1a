/*
 * Shows a full-screen translucent dialog over Unity's current activity that hosts a WebView
 * loading one URL, with an optional title, an optional progress bar and a close button. The
 * listener hears OnOpened when the dialog is constructed. It hears OnClosed when the close button,
 * CloseDialog or a closing back press ends the dialog. It hears OnButtonClicked when page
 * JavaScript calls android.callAndroid. The mIsError flag links the WebViewClient callbacks: an
 * error sets it, a new navigation clears it, and onPageFinished reads it to show or hide the page.
 * Layout and view IDs are looked up by name through NFreeSecurity.GetResourceID, so resources with
 * exactly these names must be packaged.
 */
package com.garnonex.nfreesimple;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class NFreeBaseView extends Dialog {

    /**
     * Set by onReceivedError and cleared before each navigation or back step; onPageFinished uses
     * it to hide or show the WebView and its parent.
     */
    private boolean mIsError = false;

    private String mURL;
    private String mTitle;
    private String mWebViewUA;
    private boolean mUseProgress;
    private boolean mCancelable;
    private NFreeViewManager.DelegateShowListener mShowListenerView = null;

    private ProgressBar mProgressBar;
    private TextView mTitleTextView;
    private WebView mWebView;

    private int progress;

    //------------------------------------------------------

    final String TAG = "NFreeBaseView";
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
     * bridge calls arriving on a WebView thread are delivered back there.
     */
    private final Handler handler = new Handler();

    //------------------------------------------------------

    public NFreeBaseView(String url, String title, boolean useProgress, boolean cancelable, NFreeViewManager.DelegateShowListener listener) {
        // OnOpened fires here, before onCreate or show, so the listener hears it even if the
        // dialog is never shown.
        super( UnityPlayer.currentActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mURL = url;
        mTitle = title;
        mUseProgress = useProgress;
        mShowListenerView = listener;
        mCancelable = cancelable;

        if(mShowListenerView != null) mShowListenerView.OnOpened();
    }

    /**
     * Builds the view tree and WebView on first show; the window flags are set before
     * setContentView, and the first load is started last, after every client is attached.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        // GetResourceID returns 0 when the activity is missing or no layout has this name.
        setContentView(NFreeSecurity.GetResourceID("layout", "nfree_webview_baseview"));

        // 제목 설정
        mTitleTextView = (TextView) findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_title"));
        // A null or empty title leaves the text already in the layout.
        if(mTitle !=null && !TextUtils.isEmpty(mTitle)) mTitleTextView.setText(mTitle);

        // This covers the default back handling; onBackPressed below also checks mCancelable
        // itself because it overrides that handling.
        setCancelable(mCancelable);

        mProgressBar = (ProgressBar) findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_progressbar"));


        // if user doesn't want to use progress bar, remove it from screen
        if(!mUseProgress){
            mProgressBar.setVisibility(View.GONE);
        }

        Button close = (Button) findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Loading a blank page first replaces the current page, so its scripts and media
                // stop before the dialog goes away.
                if (mWebView != null) {
                    mWebView.loadUrl("about:blank");
                }

                cancel();

                if (mShowListenerView != null) {
                    mShowListenerView.OnClosed();
                }
            }
        });

        mWebView = (WebView) findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_webview"));

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);

        // LOAD_NO_CACHE makes every load, including back steps, fetch from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultFixedFontSize(14);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Page scripts reach AndroidBridge as window.android; only its @JavascriptInterface
        // methods are callable.
        mWebView.addJavascriptInterface(new AndroidBridge(), "android");
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading : " + url);

                mIsError = false;
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Log.v(TAG, "onReceivedError : " + description);
                mIsError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished2 : " + url);
                // Both the WebView and its parent container are hidden after a failed load, so an
                // error page is never shown.
                if( mIsError) {
                    ((View)mWebView.getParent()).setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);

                } else {
                    ((View)mWebView.getParent()).setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.VISIBLE);
                }

                // The progress bar is removed after the first page finishes, whether it loaded or
                // failed; when useProgress was false it is already gone and nothing changes.
                if( mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }

                super.onPageFinished(view, url);
            }
        });

        mWebView.loadUrl(mURL);
    }



    /**
     * Runs the same close sequence as the close button, for callers outside the dialog; WebView
     * calls belong on the UI thread, so call this from there.
     */
    public void CloseDialog(){

        if ( mWebView != null ) {
            mWebView.loadUrl("about:blank");
        }

        cancel();

        if(mShowListenerView != null){
            mShowListenerView.OnClosed();
        }
    }

    // 백키 눌렀을때 처리
    @Override
    public void onBackPressed() {

        // Three cases: the page has history and is not the start URL, so it steps back; it has
        // history but is back on the start URL; or it has no history. In the last two cases the
        // dialog closes only when cancelable. For example, after opening mURL and following a link
        // to page B, one back press returns to mURL and the next one closes the dialog. OnClosed
        // fires before super.onBackPressed cancels the dialog.
        if(mWebView.canGoBack()) {
            if(mWebView.getUrl().equals(mURL)){
                if(!mCancelable) return;
                if(mShowListenerView != null){
                    mShowListenerView.OnClosed();
                }

                mWebView.loadUrl("about:blank");

                super.onBackPressed();
            }else{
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
     * Bridge object handed to the page; its method runs on a WebView worker thread, not the UI
     * thread.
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
