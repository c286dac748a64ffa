/*
 * Shows a web page in a full-height bottom sheet that only the close button or the back key
 * dismisses. initView inflates bs_webview once, builds a new WebView, configures and loads it,
 * adds it to the layout container and expands the sheet. The dismiss listener detaches and
 * destroys that WebView and nulls the four view fields through the static clear helpers, so an
 * initView after dismissal starts from a fresh layout. Calling initView again without a dismissal
 * reuses the inflated layout and adds another WebView to it.
 */
package com.sysabex.fragment.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sysabex.R;
import com.sysabex.util.Config;


public class WebViewView extends BottomSheetDialog {

	private CoordinatorLayout layout;
	/**
	 * Created anew on each initView; it is not part of the inflated layout.
	 */
	private WebView webView;
	private ImageButton btn_close;
	private View dialogView;

	public WebViewView(Context context) {
		super(context);
	}

	public WebViewView(Context context, int theme) {
		super(context, theme);
	}

	public WebViewView(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static void clearDialogView(WebViewView webViewView) {
		webViewView.dialogView = null;
	}

	public static void clearWebView(WebViewView webViewView) {
		webViewView.webView = null;
	}

	public static void clearCloseButton(WebViewView webViewView) {
		webViewView.btn_close = null;
	}

	public static void clearLayout(WebViewView webViewView) {
		webViewView.layout = null;
	}

	@SuppressLint({"SetJavaScriptEnabled"})
	public void initView(String url) {
		if (dialogView == null) {

			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialogView = inflater.inflate(R.layout.bs_webview, null);
		}

		layout = dialogView.findViewById(R.id.layout);
		btn_close = dialogView.findViewById(R.id.btn_close);

		if (!Config.isNotNull(url)) 
			dismiss();

		// The WebView is created on a context derived from a blank Configuration rather than
		// directly on the dialog's context.
		Context newContext = getContext().createConfigurationContext(new Configuration());
		webView = new WebView(newContext);

		webView.setBackgroundColor(0);
		webView.setWebChromeClient(new WebChromeClient());

		// This is a static setting, so it turns off web contents debugging for every WebView in
		// the process.
		WebView.setWebContentsDebuggingEnabled(false);

		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setAllowContentAccess(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setSupportZoom(true);

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(true);

		// File access stays on, but pages loaded from file URLs may not read other files or other
		// origins.
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccessFromFileURLs(false);

		// Masking uiMode keeps only the night bits; in night mode on API 29 and up the page is
		// forced dark, in any other case its own colors stay.
		int currentNightMode = getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		switch (currentNightMode) {
			case Configuration.UI_MODE_NIGHT_YES:

				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
					settings.setForceDark(WebSettings.FORCE_DARK_ON);

				break;

			case Configuration.UI_MODE_NIGHT_NO:
			case Configuration.UI_MODE_NIGHT_UNDEFINED:
				break;
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}

			// Any certificate error cancels the request, so that page does not load.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				handler.cancel();
			}

		});

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		webView.setClickable(true);
		webView.loadUrl(url);

		CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);
		layout.addView(webView);
		setContentView(dialogView);

		// The behavior belongs to the parent that BottomSheetDialog wraps around dialogView, which
		// exists only after setContentView. Peek height is screen height minus half the action bar
		// height, e.g. 2000 px − 112/2 = 1944 px.
		BottomSheetBehavior behavior = BottomSheetBehavior.from((View) dialogView.getParent());
		//Get the Display metrics
		behavior.setPeekHeight(getContext().getResources().getDisplayMetrics().heightPixels - (Config.getActionBarHeight(getContext()) / 2));
		//Set state to let the Bottomsheet know the intial state
		behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		// With cancel off, touches outside and the default cancel path do not close the sheet; the
		// key listener below handles back.
		setCancelable(false);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				// The WebView is destroyed, and all four references are cleared so the next
				// initView inflates a new layout and builds a new WebView.
				if (webView != null) {
					// The WebView is removed from its container before destroy so no destroyed
					// view stays attached.
					if (layout != null)
						layout.removeView(webView);
					webView.destroy();
				}
				clearDialogView(WebViewView.this);
				clearWebView(WebViewView.this);
				clearCloseButton(WebViewView.this);
				clearLayout(WebViewView.this);
			}
		});

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Every key is consumed; back first re-enables cancel, then dismisses, which runs
				// the cleanup above.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					setCancelable(true);
					dismiss();
				}

				return true;
			}
		});
	}
}
