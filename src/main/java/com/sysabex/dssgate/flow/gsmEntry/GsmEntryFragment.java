/*
 * Phone-number entry form that sends an MSISDN update, with an optional region, through its
 * presenter. bindViews fills the texts from localized keys and starts selectedRegion at the
 * session's default region. It also sets up the region picker and the continue action. The
 * continue click checks that the field isn't empty, builds the request and hands it to the
 * presenter. The presenter later calls showMcLogin or showError3 back on this view. A region
 * picked in the picker comes back through onActivityResult and replaces selectedRegion. onDestroy
 * releases the presenter so any pending call is cancelled.
 */
package com.sysabex.dssgate.flow.gsmEntry;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.sysabex.dssgate.BaseFragment2;
import com.sysabex.dssgate.R;
import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.request.UpdateMsisdnRequestDto;
import com.sysabex.dssgate.client.dto.response.UpdateMsisdnResponseDto;
import com.sysabex.dssgate.client.model.RegionCode;
import com.sysabex.dssgate.flow.mcLogin.DGMCLoginActivity;
import com.sysabex.dssgate.flow.regionSelect.DGRegionSelectActivity;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGButton;
import com.sysabex.dssgate.view.DGEditText;
import com.sysabex.dssgate.view.DGTextView;

public class GsmEntryFragment extends BaseFragment2 implements GsmEntryContract.GsmEntryView {
  DGTextView titleText;

  DGTextView descriptionText;

  TextInputLayout gsmInputLayout;

  DGEditText gsmEditText;

  DGTextView regionText;

  DGButton continueButton;

  /**
   * Starts as the session's default region and is replaced by the picker result. Its id goes into
   * the request only when region display is enabled.
   */
  RegionCode selectedRegion;

  private GsmEntryContract.GsmEntryPresenter presenter;

  @Override
  public int getLayoutResource() {
    return R.layout.dg_fragment_gsm_entry;
  }

  @Override
  public void bindViews(View rootView) {
    titleText = (DGTextView) rootView.findViewById(R.id.textViewGsmEntryTitle);
    descriptionText = (DGTextView) rootView.findViewById(R.id.textViewGsmEntryDescription);
    gsmInputLayout = (TextInputLayout) rootView.findViewById(R.id.textInputLayoutGsm);
    gsmEditText = (DGEditText) rootView.findViewById(R.id.editTextGsm);
    regionText = (DGTextView) rootView.findViewById(R.id.textViewGsmRegion);
    continueButton = (DGButton) rootView.findViewById(R.id.buttonContinue);
    titleText.setText(getLocalizedString("gsmentry.title"));
    descriptionText.setText(getLocalizedString("gsmentry.description"));
    gsmInputLayout.setHint(getLocalizedString("gsmentry.gsm.hint"));
    continueButton.setText(getLocalizedString("gsmentry.button.title"));
    // The same app config flag decides below whether the region id is sent, so a hidden label also
    // means no region in the request.
    if (SessionManager.getInstance().getAppConfig().isShowRegion()) {
      regionText.setVisibility(View.VISIBLE);
    } else {
      regionText.setVisibility(View.GONE);
    }
    selectedRegion = SessionManager.getInstance().getDefaultRegion();
    regionText.setText(selectedRegion.getRegionCode());
    regionText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 777 is the request code onActivityResult matches to read the chosen region back. The
        // picker receives the current region's id.
        startActivityForResult(DGRegionSelectActivity.createIntent(getContext(), selectedRegion.getId()), 777);
      }
    });
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // hasInvalidInput returns true, after showing a message, when the field is empty. In that
        // case nothing is sent.
        if (hasInvalidInput()) return;
        String msisdn = gsmEditText.getText().toString();
        UpdateMsisdnRequestDto requestDto = new UpdateMsisdnRequestDto();
        requestDto.setMsisdn(msisdn);
        // When regions are hidden the id is sent as 0, not as the default region's id.
        requestDto.setRegionCodeId(SessionManager.getInstance().getAppConfig().isShowRegion()? selectedRegion.getId():0);
        presenter.submitMsisdn(requestDto);
      }
    });
  }

  @Override
  public String getTitleText() {
    return "GSM kayıt ekranı";
  }

  @Override
  public void showMcLogin(UpdateMsisdnResponseDto response) {
    // Opens MC login at the URL carried by the response, started with request code 666.
    startActivityForResult(DGMCLoginActivity.createIntent(getContext(), response.getMcUrl()), 666);
  }

  @Override
  public void setPresenter(GsmEntryContract.GsmEntryPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void applyTheme(ThemeStyler theme) {
    theme.styleTitleText(titleText);
    theme.styleDescriptionText(descriptionText);
    theme.styleTextInput(gsmInputLayout);
    theme.styleDescriptionText(regionText);
    theme.stylePositiveButton(continueButton);
  }

  @Override
  public void showError3(String error) {
    showErrorMessage(error);
  }

  /**
   * A true result means invalid; the name of validateForm doesn't show that polarity.
   */
  private boolean hasInvalidInput() {
    return validateForm();
  }

  public static GsmEntryFragment newInstance() {
    GsmEntryFragment fragment = new GsmEntryFragment();
    return fragment;
  }

  private boolean validateForm() {
    // TextUtils.isEmpty treats null and zero-length text alike. Only emptiness is checked, not the
    // number's format or length.
    if (TextUtils.isEmpty(gsmEditText.getText())) {

      showErrorMessage(getLocalizedString("fields.are.empty"));
      return true;
    }

    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only successful results of the region request (777) are read. The picker returns the
    // RegionCode as an extra under "bundle.key.item".
    if (resultCode == Activity.RESULT_OK && requestCode == 777) {
      selectedRegion = (RegionCode) data.getExtras().get("bundle.key.item");
      // The label is updated only when a region actually came back.
      if (selectedRegion != null) {
        regionText.setText(selectedRegion.getRegionCode());
      }
    }
  }


  @Override
  public void onDestroy() {
    // Releasing here cancels any MSISDN call still held by the presenter before the fragment is
    // destroyed.
    if (presenter != null) {
      presenter.release();
    }
    super.onDestroy();
  }
}
