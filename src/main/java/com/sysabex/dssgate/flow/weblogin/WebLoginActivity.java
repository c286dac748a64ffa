package com.sysabex.dssgate.flow.weblogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysabex.dssgate.BaseActivity;

/**
 * Host Activity for the WebView-based login flow.
 *
 * <p>Loads {@link WebLoginFragment} inside the activity container.
 * The target URL is passed as the {@code bundle.key.item} extra.</p>
 *
 * <p>The boolean argument of {@code createIntent()} is not used.</p>
 *
 * @see WebLoginFragment
 */
public class WebLoginActivity extends BaseActivity {

	/** Creates an intent for this activity. */
	public static Intent createIntent(Context context,
	                                  String url) {
		// Delegates with finish set to false; that flag is never stored in the intent.
		return createIntent(context, url, false);
	}


	/** Creates an intent for this activity. */
	public static Intent createIntent(Context context,
	                                  String url,
	                                  boolean finish) {
		Intent intent = new Intent(context, WebLoginActivity.class);

		// WebLoginActivity.onCreate reads this key; a missing URL reaches the fragment as null.
		intent.putExtra("bundle.key.item", url);

		return intent;
	}

	/** Obtains the URL from the intent and loads the login fragment. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra passes null through as the URL to load.
		replaceFragment(WebLoginFragment.newInstance(getIntent().getStringExtra("bundle.key.item")), false);

	}

}
