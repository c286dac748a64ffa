package com.sysabex.dssgate.flow.weblogin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysabex.dssgate.BaseFragment2;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.util.GateHelper;
import com.sysabex.dssgate.util.ThemeStyler;

import java.util.HashMap;

/**
 * Fragment that displays a login WebView.
 *
 * <p>Loads the URL passed via the bundle key with JavaScript enabled.</p>
 * <ul>
 *   <li>{@code authorizeClientBlankRedirect} on page start → sets result, closes activity.</li>
 *   <li>URLs matching the external list are opened in an external browser.</li>
 * </ul>
 *
 * @see WebLoginActivity
 */
public class WebLoginFragment extends BaseFragment2 {

	private WebView webView;

	/**
	 * These fragments are matched by substring anywhere in the URL, so query strings or other
	 * hosts containing them also match.
	 */
	private final String[] allowedUrls = {"operator.example/yardim/hizmet-kanallarimiz/musteri-hizmetleri/operator-hizmet",
			"operator.example/tr/hakkimizda/genel-bakis/istiraklerimiz",
			"operator.example/tr/hakkimizda/genel-bakis/yurt-disi-stiraklerimiz",
			"operator.example/SiteAssets/Hakkimizda/dokuman/pdf/operator-kisisel-veri-basvuru-formu.pdf"};

	/** Releases the WebView when the fragment is destroyed. */
	@Override
	public void onDestroy() {
		// The WebView is released only after super.onDestroy, and only if bindViews ran.
		super.onDestroy();

		if (webView != null) {
			webView.clearHistory();

			webView.clearCache(true);

			webView.destroy();
		}
	}

	/** Returns the layout resource for this fragment. */
	@Override
	public int getLayoutResource() {
		return R.layout.dg_fragment_mc_login;
	}

	@Override
	public void bindViews(View view) {

		String url = (String) getArgument("bundle.key.item");

		webView = view.findViewById(R.id.webView);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient());

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

				// API 24+ calls this overload and older platforms call the String one, so both
				// must hold the same matching rule.
				String url = request.getUrl().toString();

				for (String allowedUrl : allowedUrls) {

					if (url.contains(allowedUrl)) {

						openExternalUrl(url);

						// Returning true keeps the WebView from also loading a URL that was handed
						// to the external browser.
						return true;
					}
				}

				return super.shouldOverrideUrlLoading(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				for (String allowedUrl : allowedUrls) {

					if (url.contains(allowedUrl)) {

						openExternalUrl(url);

						return true;
					}
				}

				return super.shouldOverrideUrlLoading(view, url);
			}

			private String getPreviousUrl() {

				WebView webView = WebLoginFragment.this.webView;

				WebBackForwardList list = webView.copyBackForwardList();

				// Index 0 is the first page, so null means there is no earlier page in the
				// history.
				if (list.getCurrentIndex() > 0) {
					return list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl();
				}
				return null;
			}

			private HashMap<String, String> parseSessionCookies(String cookiestring) {
				HashMap<String, String> cookies = new HashMap<>();

				if (cookiestring != null) {
					String[] cookievalues = cookiestring.split(";");

					boolean isspecialcookiestarts = false;

					for (String cookie : cookievalues) {

						// Once a DGSession entry is seen, it and every later entry are collected;
						// entries before it are skipped.
						if (cookie.trim().startsWith("DGSession"))
							isspecialcookiestarts = true;

						if (isspecialcookiestarts && cookie.trim().contains("=")) {

							// The limit of 2 keeps any '=' in the value. The map stores the whole
							// "key=value" text, so it can be passed straight to setCookie.
							String[] keyvalue = cookie.trim().split("=", 2);
							cookies.put(keyvalue[0], cookie.trim());

						}

					}

				}

				return cookies;
			}

			/** Sets a stored cookie, if present, on the initially loaded login URL. */
			private void restoreStoredCookie(String key) {
				String storedCookie = GateHelper.getValue(getContext(), key);

				if (storedCookie != null && !storedCookie.trim().isEmpty()) {
					// This uses the fragment's initial login URL, not the page currently loading.
					CookieManager.getInstance().setCookie(url, storedCookie);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);

				// This check runs before any cookie handling; reaching the redirect ends the flow
				// with an OK result.
				if (url.contains("authorizeClientBlankRedirect")) {

					Intent intent = new Intent();

					intent.putExtra("bundle.key.item.via.web", true);

					finishWithResult(Activity.RESULT_OK, intent);

					return;
				}

				// Restore stored cookies when the web login page is the first page
				if (url.endsWith("webLogin") && getPreviousUrl() == null) {

					// Remember me cookies...
					restoreStoredCookie("mobileConnectCookiesRememberMe");

					// Open tab...
					restoreStoredCookie("fastLoginCookiesOpenTab");

					// Email address...
					restoreStoredCookie("fastLoginCookiesEmail");

				}

				String cookies = CookieManager.getInstance().getCookie(url);

				HashMap<String, String> httpCookiesMap = parseSessionCookies(cookies);

				// The form is submitted...
				if (getPreviousUrl() != null && getPreviousUrl().endsWith("webLogin") && httpCookiesMap.containsKey("DGSession")) {

					// Remember me cookies...
					if (httpCookiesMap.containsKey("mcrm")) {
						GateHelper.saveKeyValue(getContext(), "mobileConnectCookiesRememberMe", httpCookiesMap.get("mcrm"));
						CookieManager.getInstance().setCookie(url, httpCookiesMap.get("mcrm"));
					}

					// Open tab...
					if (httpCookiesMap.containsKey("openTab")) {
						GateHelper.saveKeyValue(getContext(), "fastLoginCookiesOpenTab", httpCookiesMap.get("openTab"));
						CookieManager.getInstance().setCookie(url, httpCookiesMap.get("openTab"));
					} else {
						// Without openTab, all three stored values are cleared, including any
						// remember-me value saved just above.
						GateHelper.removeValue(getContext(), "mobileConnectCookiesRememberMe");
						GateHelper.removeValue(getContext(), "fastLoginCookiesOpenTab");
						GateHelper.removeValue(getContext(), "fastLoginCookiesEmail");
					}

					// Email address...
					if (httpCookiesMap.containsKey("email")) {
						String emailCookie = httpCookiesMap.get("email");
						GateHelper.saveKeyValue(getContext(), "fastLoginCookiesEmail", emailCookie);
						CookieManager.getInstance().setCookie(url, emailCookie);
					}


				}

			}

		});

		// A null URL from the arguments is passed to loadUrl unchanged.
		webView.loadUrl(url);
	}

	/** Gets the title text for the app bar. */
	@Override
	public String getTitleText() {
		return "Web Hızlı Giriş ekranı";
	}

	/** Applies theme styling to this fragment. */
	@Override
	public void applyTheme(ThemeStyler themeStyler) {
		// No themed views in this layout
	}

	/** Opens the given URL in the device's default web browser. */
	private void openExternalUrl(String url) {

		try {
			// If no app can handle the link, the exception is caught and the click does nothing.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

		} catch (Exception e) {
			// Ignored.
		}

	}

	/**
	 * Factory method to create a new WebLoginFragment.
	 */
	public static WebLoginFragment newInstance(String item) {
		WebLoginFragment fragment = new WebLoginFragment();
		Bundle args = new Bundle();
		args.putString("bundle.key.item", item);
		fragment.setArguments(args);
		return fragment;
	}

}
