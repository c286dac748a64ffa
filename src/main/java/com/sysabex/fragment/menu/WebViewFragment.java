/*
 * Shows a titled web page inside this fragment: handler reads a title and url from the arguments,
 * builds and configures a WebView in code, loads the url and adds the WebView to webViewLayout. A
 * WebViewClient sends tel: and mailto: links to outside apps, keeps other links in the same
 * WebView and retries pages that finish without a title. setLocale is applied when views are bound
 * and again in onDestroy, which also detaches and destroys the WebView.
 * Config.progressDialogMessage is called with a message before loading, and with nulls when a page
 * finishes and on destroy.
 */
package com.sysabex.fragment.menu;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysabex.R;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.Locale;

public class WebViewFragment extends BaseFragment {

    /**
     * The arguments Bundle starts empty; until callers put "title" and "url" into it, handler
     * reads an empty title and a null url.
     */
    public static WebViewFragment newInstance() {
        Bundle args = new Bundle();
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private WebView webView;
    private FrameLayout webViewLayout;
    private TextView title;
    int loadCount = 0;

    public WebViewFragment() {
        super();
        layoutId = R.layout.fragment_webview;
    }

    @Override
    public void setViewRef(View view) {
        title = view.findViewById(R.id.title);
        webViewLayout = view.findViewById(R.id.webViewLayout);

        setLocale();
    }

    @Override
    public void handler() {
        if(getArguments() == null) return;
        String title = getArguments().getString("title", "");
        String url = getArguments().getString("url", null);

        this.title.setText(title);

        Config.progressDialogMessage(getContext(), "...");
        if (Config.isNotNull(url)) {
            webView = new WebView(getContext().createConfigurationContext(new Configuration()));
            webView.invalidate();
            webView.setBackgroundColor(0);
            webView.setWebChromeClient(new WebChromeClient());
            int sdkint = Build.VERSION.SDK_INT;
            WebView.setWebContentsDebuggingEnabled(false);
            WebSettings webSettings = webView.getSettings();
            webSettings.setAllowFileAccess(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            // Forced dark is applied only when the device is in night mode and on API 29 or later,
            // the level where setForceDark exists.
            if ((getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES && sdkint >= 29) {
                // dark mode settings for the web content
                webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
            }
            if (url.contains(".pdf"))
                webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
            else
                webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                // counter lives in this client and is never reset, so across all pages shown by
                // this fragment at most 10 reloads are triggered in total.
                private int counter = 0;
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // A page that finishes with a null or empty title is reloaded while the shared
                    // limit allows; each reload ends in another onPageFinished call.
                    if ((view.getTitle() == null || view.getTitle().equals("")) && counter < 10) {
                        view.reload();
                        counter++;
                    }

                    Config.progressDialogMessage(null, null);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels that load instead of proceeding.
                    handler.cancel();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError webResourceError) {
                    // Resource errors and HTTP errors both log the same fixed tag, with no detail
                    // from the request or response.
                    FSLog.setLog("webviewerror1");
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                    FSLog.setLog("webviewerror1");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // tel: links, matched by prefix, open the dialer with the number filled in;
                    // ACTION_DIAL does not place the call itself.
                    if (request.getUrl().toString().startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(request.getUrl().toString()));
                        startActivity(intent);
                        return true;
                    } else if (request.getUrl().toString().contains("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, request.getUrl());
                        startActivity(Intent.createChooser(intent, getString(R.string.ChoseEmailClient)));
                        return true;
                    } else {
                        // Every other url is loaded in this same WebView. Because every path
                        // returns true, the WebView never does its own default navigation.
                        view.loadUrl(request.getUrl().toString());
                    }
                    return true;
                }
            });

            webView.setClickable(true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(layoutParams);

            webViewLayout.addView(webView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setLocale();
        Config.progressDialogMessage(null, null);
        if (webView != null) {
            // The WebView is removed from its parent before destroy, and then the fields are
            // nulled.
            if (webViewLayout != null) webViewLayout.removeView(webView);
            webView.destroy();
        }
        title = null;
        webViewLayout = null;
        webView = null;
    }

    private void loadURL(String url){
        if(loadCount == 3) return;
        loadCount++;
    }
    /**
     * Sets the JVM default locale and the resources' locale from the saved language setting, and
     * takes the layout direction from a fixed "tr" locale, which is left-to-right. It updates the
     * configuration twice, first with a fresh Configuration and then with the resources' own, then
     * flushes the layout cache and passes the result to onConfigurationChanged.
     */
    private void setLocale() {
        //set locale for activity
        Locale locale = new Locale(Config.getSettings(getContext()).getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLayoutDirection(new Locale("tr"));
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        conf.setLayoutDirection(new Locale("tr"));
        res.updateConfiguration(conf,dm);
        res.flushLayoutCache();
        onConfigurationChanged(conf);
    }
}
