package com.sysabex.dssgate.flow.updateRegisteredEmail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysabex.dssgate.BaseActivity;

/**
 * Host activity for the Update Registered Email screen.
 * <p>
 * Creates and hosts {@link UpdateRegisteredEmailFragment} and attaches
 * {@link UpdateRegisteredEmailPresenter} by passing the fragment instance
 * (fragment implements {@link UpdateRegisteredEmailContract.View}).
 * </p>
 *
 * @see UpdateRegisteredEmailFragment
 * @see UpdateRegisteredEmailPresenter
 */
public class UpdateRegisteredEmailActivity extends BaseActivity {
	/**
	 * Creates an Intent for this Activity.
	 */
	public static Intent createIntent(Context context, String item) {
		Intent intent = new Intent(context, UpdateRegisteredEmailActivity.class);

		// The fragment reads the same key back through newInstance, so both ends must use this
		// exact string.
		intent.putExtra("bundle.key.item", item);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra yields null, which the fragment treats as having no original email to
		// prefill.
		UpdateRegisteredEmailFragment fragment = UpdateRegisteredEmailFragment.newInstance(getIntent().getStringExtra("bundle.key.item"));

		// The fragment implements the view contract; the presenter binds itself to it.
		new UpdateRegisteredEmailPresenter(fragment);

		// The presenter must already be attached here, since the fragment's click handler calls it
		// without a null check.
		replaceFragment(fragment, false);

	}

}
