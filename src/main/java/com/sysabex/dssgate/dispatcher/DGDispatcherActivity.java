/*
 * Runs the login handshake: onCreate reads the option flags from the launching intent, clears the
 * session and asks the presenter for the context urls, and either outcome leads on to an authorize
 * request. createFlowIntent turns the flow type of each reply into an intent for the next screen,
 * which is started with request code 666. Child results come back through onActivityResult, which
 * re-authorizes after a web screen, passes the child's result up and finishes, or submits a
 * login-result request whose reply reaches showResult. The presenter calls back into this view and
 * drives the single loading dialog held in loadingDialog.
 */
package com.sysabex.dssgate.dispatcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.AuthorizeRequestDto;
import com.sysabex.dssgate.client.dto.request.GetContextUrlRequestDto;
import com.sysabex.dssgate.client.dto.request.McLoginResultRequestDto;
import com.sysabex.dssgate.client.dto.response.AuthorizeResponseDto;
import com.sysabex.dssgate.client.dto.response.ContextUrlAppIdContext;
import com.sysabex.dssgate.client.dto.response.GetContextUrlResponseDto;
import com.sysabex.dssgate.client.dto.response.McLoginResultResponseDto;
import com.sysabex.dssgate.client.model.ActionType;
import com.sysabex.dssgate.client.model.FlowType;
import com.sysabex.dssgate.client.model.NativeType;
import com.sysabex.dssgate.dialog.ProgressDialog2;
import com.sysabex.dssgate.flow.mcLogin.McLoginContract;
import com.sysabex.dssgate.flow.mcLogin.McLoginResultPresenter;
import com.sysabex.dssgate.flow.changePassword.DGChangePasswordActivity;
import com.sysabex.dssgate.flow.gsmEntry.DGGsmEntryActivity;
import com.sysabex.dssgate.flow.loginPage.DGLoginPageActivity;
import com.sysabex.dssgate.flow.mcLogin.DGMCLoginActivity;
import com.sysabex.dssgate.flow.passwordLogin.DGPasswordLoginActivity;
import com.sysabex.dssgate.flow.popupFlows.DGPopupFlowActivity;
import com.sysabex.dssgate.flow.register.DGRegisterActivity;
import com.sysabex.dssgate.flow.resetPassword.DGResetPasswordActivity;
import com.sysabex.dssgate.flow.weblogin.WebLoginActivity;
import com.sysabex.dssgate.model.DGRequiredAction;
import com.sysabex.dssgate.model.result.DGResult;
import com.sysabex.dssgate.model.result.DGResultType;
import com.sysabex.dssgate.util.AppLogger;
import com.sysabex.dssgate.util.GateHelper;

import java.util.List;

public class DGDispatcherActivity extends AppCompatActivity implements DispatcherContract.View2, McLoginContract.McLoginView {

	/**
	 * Holds at most one progress dialog: showLoading2 dismisses any earlier one before replacing
	 * it, and hideLoading2 sets the field back to null.
	 */
	protected Dialog loadingDialog;
	/**
	 * Set in onCreate through DispatcherPresenterImpl, whose constructor calls setPresenter; null
	 * before that.
	 */
	private DispatcherContract.Presenter presenter;
	private ActionType actionType;
	/**
	 * Login options copied from the launching intent in onCreate and sent unchanged in every
	 * authorize request.
	 */
	private boolean disableCellLogin;
	private boolean autoLoginOnly;
	private boolean disableAutoLogin;
	/**
	 * Null when the launching intent lacks the extra; a null demoFlow is left off the request,
	 * while a null transferToken is set on it as null.
	 */
	private String demoFlow;
	private String transferToken;
	/**
	 * Reaches only the first screen opened from onAuthorizeSuccess, not screens opened from
	 * showResult.
	 */
	private boolean closeDisabled;
	/**
	 * Null until onActivityResult first needs it; the call made there right after construction
	 * relies on the new presenter registering itself through setPresenter(McLoginPresenter).
	 */
	private McLoginContract.McLoginPresenter mcLoginPresenter;

	/**
	 * Passes an empty bundle, so every string lookup gives null, url is null and regionCodeId
	 * reads as 0.
	 */
	public static Intent createFlowIntent(Activity context, final FlowType flowType) {
		return createFlowIntent(context, flowType, new Bundle());
	}

	/**
	 * Returns the intent to start, or null when the flow type only finishes the passed activity,
	 * is NONE, or building the intent throws; callers must check for null before starting it.
	 */
	public static Intent createFlowIntent(Activity context, final FlowType flowType, Bundle bundle) {
		try {
			Intent i = null;
			// CONTINUE_LOGIN and EXIT finish the passed activity with RESULT_OK and a DGResult
			// under "bundle.key.item"; NONE does nothing; a flow type that names a screen opens
			// it; every other flow type opens the web login page at the reply's url.
			String url = bundle.getString("url", bundle.getString("mcUrl", bundle.getString("loginTypeDetail")));
			// The url falls back from url to mcUrl to loginTypeDetail: a bundle holding only mcUrl
			// yields that value, and one holding none of the three yields null.
			switch (flowType) {
				case CONTINUE_LOGIN:
					Intent resultIntent = new Intent();
					String clientSecret = bundle.getString("clientSecret");
					GateHelper.storeKey(context, clientSecret);

					resultIntent.putExtra("bundle.key.item", new DGResult(bundle.getString("loginToken"), DGResultType.SUCCESS_LOGIN));
					context.setResult(RESULT_OK, resultIntent);
					context.finish();
					break;
				case EXIT:
					Intent resultIntentOne = new Intent();
					resultIntentOne.putExtra("bundle.key.item", new DGResult(DGResultType.ERROR_APPLICATON, DGResultType.ERROR_APPLICATON.getResultMessage()));
					context.setResult(RESULT_OK, resultIntentOne);
					context.finish();
					break;
				case NONE:
					break;
				case SHOW_LOGIN_PAGE:
					i = DGLoginPageActivity.newIntent(context);
					break;
				case SHOW_PASSWORD_LOGIN:
				case SHOW_PASSWORD_LOGIN_WITH_CAPTCHA:
					// The boolean extra tells the password screen whether this is the captcha
					// variant; a missing regionCodeId reaches findRegionById as 0.
					i = new Intent(context, DGPasswordLoginActivity.class)
							.putExtra("bundle.key.item", flowType == FlowType.SHOW_PASSWORD_LOGIN_WITH_CAPTCHA)
							.putExtra("bundle.key.item.two", bundle.getString("msisdn"))
							.putExtra("bundle.key.item.three", bundle.getString("email"))
							.putExtra("bundle.key.item.four", SessionManager.getInstance().findRegionById(bundle.getInt("regionCodeId")));
					break;
				case SHOW_GSM_ENTRY:
					i = new Intent(context, DGGsmEntryActivity.class);
					break;
				case SHOW_REGISTER_PAGE:
					i = DGRegisterActivity.createIntent(context, false);
					break;
				case SHOW_CHANGE_PASSWORD:
				case SHOW_CHANGE_PASSWORD_WARNING:
					i = DGChangePasswordActivity.newIntent(context, flowType == FlowType.SHOW_CHANGE_PASSWORD_WARNING, null, bundle.getString("email"), SessionManager.getInstance().findRegionById(bundle.getInt("regionCodeId")), bundle.getString("msisdn"));
					break;
				case SHOW_PASSWORD_RESET:
				case SHOW_PASSWORD_RESET_START:
					i = DGResetPasswordActivity.newIntent(context, bundle.getString("email"), bundle.getString("msisdn"), SessionManager.getInstance().findRegionById(bundle.getInt("regionCodeId")));
					break;
				case SHOW_MC_LOGIN:
				case SHOW_MC_VERIFY:
					// Both cases open the same screen, and the flag marks the verify variant; url
					// may be null here.
					i = DGMCLoginActivity.createIntent(context, url, flowType == FlowType.SHOW_MC_VERIFY);
					break;
				case SHOW_LOGIN_REGISTERREQUIRED:
				case SHOW_DIGITAL_ID_REGISTERREQUIRED:
				case SHOW_FORGOTPASSWORD_REGISTERREQUIRED:
				case SHOW_DIGITAL_ID_VERIFYEMAIL_WARN:
				case SHOW_DIGITAL_ID_VERIFYEMAIL_ERROR:
					// The required action is derived from the enum name by dropping its first five
					// characters and inserting an underscore: SHOW_DIGITAL_ID_VERIFYEMAIL_WARN
					// becomes DIGITAL_ID_VERIFY_EMAIL_WARN, and SHOW_LOGIN_REGISTERREQUIRED
					// becomes LOGIN_REGISTERREQUIRED; a name that DGRequiredAction lacks makes
					// valueOf throw, and the method then returns null.
					i = new Intent(context, DGPopupFlowActivity.class)
							.putExtra("bundle.key.item", DGRequiredAction.valueOf(flowType.name().substring(5).replace("VERIFYEMAIL", "VERIFY_EMAIL")))
							.putExtra("bundle.key.item.two", bundle.getString("loginToken"))
							.putExtra("bundle.key.item.three", bundle.getString("clientSecret"))
							.putExtra("bundle.key.item.four", bundle.getString("email"));
					break;
				default:
					i = WebLoginActivity.createIntent(context, url);
			}
			return i;
		} catch (Exception e) {
			AppLogger.logError(e.getMessage());
		}
		return null;
	}

	/**
	 * Builds the intent that starts this activity: extras two to seven hold the option values that
	 * onCreate reads back under the same keys, and demoFlow and transferToken are left out when
	 * null, so the matching fields stay null. The action type is always LOGIN.
	 */
	public static Intent createLoginIntent(Context context, boolean disableCellLogin, boolean autoLoginOnly, boolean disableAutoLogin, boolean closeDisabled, @Nullable String demoFlow, @Nullable String transferToken) {
		Intent intent = new Intent(context, DGDispatcherActivity.class);
		intent.putExtra("bundle.key.item", ActionType.LOGIN);
		intent.putExtra("bundle.key.item.two", disableCellLogin);
		intent.putExtra("bundle.key.item.three", autoLoginOnly);
		intent.putExtra("bundle.key.item.four", disableAutoLogin);
		if (demoFlow != null) {
			intent.putExtra("bundle.key.item.five", demoFlow);
		}
		if (transferToken != null) {
			intent.putExtra("bundle.key.item.six", transferToken);
		}
		intent.putExtra("bundle.key.item.seven", closeDisabled);
		return intent;
	}

	@Override
	public void onAuthorizeSuccess(AuthorizeResponseDto dto) {
		// The label sent with the reply is chosen by the saved value: the remember-me label when
		// it is non-null and non-empty, otherwise the cellular label.
		GateHelper.handleAuthorizeResponse(this, dto, GateHelper.getSavedValue(this) != null && !GateHelper.getSavedValue(this).isEmpty() ? "Beni hat\u0131rla ile giri\u015f" : "Header Enrichment (cellular) ile giri\u015f");
		Intent intent = createFlowIntent(DGDispatcherActivity.this, dto.getResultStatus().getFlowType(), GateHelper.toBundle(dto));
		// Only screens opened from here are marked as the first screen, and they get the
		// close-disabled flag when it is set; a null intent (CONTINUE_LOGIN, EXIT, NONE or a build
		// error) starts nothing.
		if (intent != null) {
			intent.putExtra("bundle.key.item.is.first.screen", true);
			if (closeDisabled) {
				intent.putExtra("bundle.key.item.is.close.disabled", true);
			}
			startActivityForResult(intent, 666);
		}
	}

	@Override
	public void onGetContextUrlSuccess(GetContextUrlResponseDto dto) {
		List<ContextUrlAppIdContext> contextUrlAppIdContextList = dto.getContextUrlAppIdContextList();
		SessionManager.getInstance().selectContextUrl(dto.getContextUrlAppIdContextList());
		SessionManager.getInstance().initDgService(this);

		int currentAppId = SessionManager.getInstance().getAppId();
		// The name of the first entry whose app id matches the current app is saved (read back by
		// the analytics calls); authorization proceeds either way.
		if (contextUrlAppIdContextList != null) {
			for (ContextUrlAppIdContext item : contextUrlAppIdContextList) {
				if (item.getAppId().intValue() == currentAppId) {
					GateHelper.saveApplicationName(this, item.getAppName());
					break;
				}
			}
		}
		// Passing false takes the normal path, which loads the app config before authorizing.
		sendAuthorizeRequest(false);
	}

	@Override
	public void showResult(McLoginResultResponseDto dto) {
		GateHelper.handleLoginResponse(this, dto, "H\u0131zl\u0131 Giri\u015f");
		Intent intent = createFlowIntent(DGDispatcherActivity.this, dto.getResultStatus().getFlowType(), GateHelper.toBundle(dto));
		if (intent != null) {
			startActivityForResult(intent, 666);
		}
	}

	@Override
	public void setPresenter(DispatcherContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setPresenter(McLoginContract.McLoginPresenter presenter) {
		this.mcLoginPresenter = presenter;
	}

	@Override
	public void onGetContextUrlError(final String msg) {
		AppLogger.logError("onErrorGetContextUrl" + msg);
		sendAuthorizeRequest(false);
	}

	/**
	 * Collects session, device and option data into one request; forceAuth picks authorizeResult,
	 * a single call used after a web screen, over authorize, which loads the app config first.
	 */
	private void sendAuthorizeRequest(final boolean forceAuth) {
		AuthorizeRequestDto requestDto = new AuthorizeRequestDto();
		requestDto.setAppId(SessionManager.getInstance().getAppId());
		requestDto.setLanguage(SessionManager.getInstance().getLanguage());
		requestDto.setSysabexSim(GateHelper.isSysabexNetwork(getApplicationContext()));
		requestDto.setClientVersion("2.0.13");
		requestDto.setDeviceId(GateHelper.getDeviceId(this));
		requestDto.setNativeType(NativeType.ANDROID);
		if (demoFlow != null) {
			requestDto.setDemoFlow(demoFlow);
		}
		requestDto.setAutoLoginOnly(autoLoginOnly);
		requestDto.setDisableAutoLogin(disableAutoLogin);
		requestDto.setDisableCellLogin(disableCellLogin);
		// Sends whatever GateHelper has saved as the client secret, possibly null or empty.
		requestDto.setClientSecret(GateHelper.getSavedValue(getApplicationContext()));
		requestDto.setTransferToken(transferToken);
		if (forceAuth) {
			presenter.authorizeResult(requestDto);
		} else {
			presenter.authorize(requestDto);
		}
	}

	@Override
	public void onAuthorizeError(String msg) {
		GateHelper.sendFlowRequest(this, msg, GateHelper.getSavedValue(this) != null && !GateHelper.getSavedValue(this).isEmpty() ? "Beni hat\u0131rla ile giri\u015f" : "Header Enrichment (cellular) ile giri\u015f");
		AppLogger.logError("onErrorAuthorizeClient" + msg);
		Intent resultIntentOne = new Intent();
		resultIntentOne.putExtra("bundle.key.item", new DGResult(DGResultType.ERROR_APPLICATON, msg));
		setResult(Activity.RESULT_OK, resultIntentOne);
		finish();
	}

	@Override
	public void showLoading2() {
		hideLoading2();
		loadingDialog = new ProgressDialog2(DGDispatcherActivity.this);
		loadingDialog.show();
	}

	@Override
	public void hideLoading2() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void showError(String body) {
		GateHelper.sendFlowRequest(this, body, "H\u0131zl\u0131 Giri\u015f");
		setResult(Activity.RESULT_OK, new Intent());
	}


	@Override
	public void onSessionExpired() {
		Intent resultIntentOne = new Intent();
		resultIntentOne.putExtra("bundle.key.item", new DGResult(DGResultType.ERROR_SESSION_LOST));
		setResult(Activity.RESULT_OK, resultIntentOne);
		finish();
	}

	@Override
	public void showLoading() {
		showLoading2();
	}

	@Override
	public void hideLoading() {
		hideLoading2();
	}

	@Override
	public void showRetryOption() {
		onSessionExpired();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 666 && data != null && data.getBooleanExtra("bundle.key.item.via.web", false)) {
			sendAuthorizeRequest(true);
		} else if (resultCode == RESULT_OK && (requestCode == 666 || requestCode == 555 || requestCode == 444)) {
			setResult(RESULT_OK, data);
			finish();
		} else if (requestCode == 100) {
			// result code 100 signals that the login page asks for the login result
			if (resultCode == 100) {
				// Built once and then reused; the call below relies on the constructor having set
				// mcLoginPresenter.
				if (mcLoginPresenter == null) {
					new McLoginResultPresenter(this);
				}
				mcLoginPresenter.submitLogin(new McLoginResultRequestDto());
			} else if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// Session state from a saved bundle is restored before the extras are read; clearSession
		// below then wipes the login session before the first request.
		SessionManager.getInstance().restoreState(savedInstance, this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("bundle.key.item")) {
				this.actionType = (ActionType) bundle.get("bundle.key.item");
			}
			if (bundle.containsKey("bundle.key.item.five")) {
				demoFlow = (String) bundle.get("bundle.key.item.five");
			}
			if (bundle.containsKey("bundle.key.item.six")) {
				transferToken = (String) bundle.get("bundle.key.item.six");
			}
		}
		disableCellLogin = getIntent().getBooleanExtra("bundle.key.item.two", false);
		autoLoginOnly = getIntent().getBooleanExtra("bundle.key.item.three", false);
		disableAutoLogin = getIntent().getBooleanExtra("bundle.key.item.four", false);
		closeDisabled = getIntent().getBooleanExtra("bundle.key.item.seven", false);

		// The presenter's constructor already calls setPresenter, so this call sets the same
		// instance a second time.
		setPresenter(new DispatcherPresenterImpl(this));
		SessionManager.getInstance().clearSession(this);
		// Stored in the session because the presenter reads it there to decide whether to show the
		// loading dialog.
		SessionManager.getInstance().setAutoLoginOnly(autoLoginOnly);
		// Starts the chain: context urls, then authorize, then the first flow screen.
		presenter.getContextUrl(new GetContextUrlRequestDto());
	}

	@Override
	public void onDestroy() {
		// Cancels the presenter's pending network calls before the activity goes away.
		presenter.release();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes session state into the same bundle that onCreate later hands to restoreState.
		super.onSaveInstanceState(outState);
		SessionManager.getInstance().saveState(outState);
	}
}
