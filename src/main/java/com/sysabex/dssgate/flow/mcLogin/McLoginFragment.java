/*
 * Hosts the MC login web page in a WebView and carries a session cookie between visits. The start
 * URL comes from the arguments. The client adds the saved session to login pages on the start
 * host, stores the cookie containing mcrm once a click_ok or sms_otp page finishes, and ends the
 * screen with a result code when a mcBlankRedirect resource is requested.
 */
package com.sysabex.dssgate.flow.mcLogin;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysabex.dssgate.BaseFragment2;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.util.AppLogger;
import com.sysabex.dssgate.util.GateHelper;
import com.sysabex.dssgate.util.ThemeStyler;

public class McLoginFragment extends BaseFragment2 {

    private WebView webView;

    public static McLoginFragment newInstance(String refNo, boolean mcIsVerify) {
        McLoginFragment fragment = new McLoginFragment();
        Bundle args = new Bundle();
        args.putString("bundle.key.item", refNo);
        args.putBoolean("mcIsVerify", mcIsVerify);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitleText() {
        return "Hızlı Giriş ekranı";
    }

    @Override
    public void applyTheme(ThemeStyler styler) {
        // No UI elements to theme - only WebView
    }

    @Override
    public int getLayoutResource() {
        return R.layout.dg_fragment_mc_login;
    }

    @Override
    public void bindViews(View view) {
        // The "bundle.key.item" argument is loaded as the start URL and is also the reference that
        // isSameHost compares hosts against.
        String url = (String) getArgument("bundle.key.item");
        boolean mcIsVerify = (Boolean) getArgument("mcIsVerify");

        webView = view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        AppLogger.logDebug("URL: " + url);
        final String startUrl = url;

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                String cookieString = CookieManager.getInstance().getCookie(url);

                // Injection happens only for URLs containing "login" on the start URL's host. For
                // a saved value "mcrm=abc" and existing cookies "x=1", the string set for the page
                // becomes "mcrm=abc;x=1".
                if (url.contains("login") && isSameHost(url, startUrl)) {
                    String savedSession = GateHelper.getSavedSession(getContext());
                    if (savedSession != null && !savedSession.trim().isEmpty()) {
                        if (cookieString == null) {
                            cookieString = "";
                        }
                        // If a cookie containing mcrm is already present, the saved one is not
                        // added again.
                        if (!cookieString.contains("mcrm")) {
                            cookieString = savedSession + ";" + cookieString;
                            CookieManager.getInstance().setCookie(url, cookieString);
                        }
                    }
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.contains("mcBlankRedirect")) {
                    // The verify flag picks the result code: 101 when verifying, 100 otherwise.
                    notifyVerifyResult(McLoginFragment.this, mcIsVerify ? 101 : 100);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String cookieString = CookieManager.getInstance().getCookie(url);
                if (url.contains("click_ok") || url.contains("sms_otp")) {
                    // With no cookies, or a single cookie and no semicolon, the string becomes
                    // ";". split turns that into an empty array, so mcrm stays empty and an empty
                    // value is stored.
                    if (cookieString == null || !cookieString.contains(";")) {
                        cookieString = ";";
                    }

                    String mcrm = "";

                    // For "a=1; mcrm=xyz" the pieces are "a=1" and " mcrm=xyz", so the stored
                    // value keeps its leading space.
                    for (String cookie : cookieString.split(";")) {
                        if (cookie.contains("mcrm")) {
                            mcrm = cookie;
                            break;
                        }
                    }
                    GateHelper.storeValue(getContext(), mcrm);
                }
            }
        });
        webView.loadUrl(url);
    }

    public static void notifyVerifyResult(McLoginFragment caller, int requestCode) {
        caller.finishWithCode(requestCode);
    }

    private static boolean isSameHost(String pageUrl, String baseUrl) {
        // Hosts are compared case-insensitively. A null URL, or a start URL without a host, yields
        // false.
        if (pageUrl == null || baseUrl == null) {
            return false;
        }
        String baseHost = Uri.parse(baseUrl).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the history and cache before destroy. The null check covers destruction before
        // bindViews has run.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
        }
    }
}
