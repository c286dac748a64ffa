/*
 * Builds fixed, in-memory sample response objects for the client's login flows, with no network
 * access and no shared state. Each public factory creates new objects on every call, so a caller
 * can change what it gets without affecting later calls. The larger builders reuse the smaller
 * ones: the account-list and start-login responses both embed getAccountList(), and the app-config
 * response embeds getConfigMap() and getRegionList(). The three responses that carry a login token
 * all use the same fixed token string, so a test that chains them sees one token throughout.
 */
package com.sysabex.dssgate.client.dto.builder;

import com.sysabex.dssgate.client.dto.response.AutoLoginForAccountResponseDto;
import com.sysabex.dssgate.client.dto.response.GetAccountListResponseDto;
import com.sysabex.dssgate.client.dto.response.GetAppConfigResponseDto;
import com.sysabex.dssgate.client.dto.response.GetLoginTypeResponseDto;
import com.sysabex.dssgate.client.dto.response.PasswordLoginResponseDto;
import com.sysabex.dssgate.client.dto.response.StartLoginResponseDto;
import com.sysabex.dssgate.client.model.Account;
import com.sysabex.dssgate.client.model.RegionCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockBuilder {

	/**
	 * Private, so the class is used only through its static factories.
	 */
	private MockBuilder() {

	}

	/**
	 * Returns a new mutable list of three accounts in this order. The first, id 6053361, requires
	 * login; the next two, 6053362 and 6053363, do not. All three have cell login enabled and
	 * masked contact values. The ids are consecutive and distinct, so a test can pick an account
	 * by id or by position.
	 */
	public static List<Account> getAccountList() {
		List<Account> accountList = new ArrayList<Account>();
		Account account = new Account();
		account.setCellLogin(true);
		account.setId(6053361L);
		account.setLoginRequired(true);
		account.setMaskedEmail("user**@*exampl**.example");
		account.setMaskedMsisdn("532**00*000");
		accountList.add(account);

		Account account2 = new Account();
		account2.setCellLogin(true);
		account2.setId(6053362L);
		account2.setLoginRequired(false);
		account2.setMaskedEmail("aa**@*exampl**.example");
		account2.setMaskedMsisdn("532**11*00*");
		accountList.add(account2);

		Account account3 = new Account();
		account3.setCellLogin(true);
		account3.setId(6053363L);
		account3.setLoginRequired(false);
		account3.setMaskedEmail("aa**@*exampl**.example");
		account3.setMaskedMsisdn("532**22*00*");
		accountList.add(account3);
		return accountList;
	}

	/**
	 * Wraps a newly built three-account list, so each response owns its own list instance.
	 */
	public static GetAccountListResponseDto getAccountListResponseDtoResponse() {
		GetAccountListResponseDto getAccountListResponseDto = new GetAccountListResponseDto();
		getAccountListResponseDto.setAccountList(getAccountList());
		return getAccountListResponseDto;
	}

	/**
	 * Fills only the secret and token fields and attaches no account list, unlike the start-login
	 * builder below.
	 */
	public static AutoLoginForAccountResponseDto getAutoLoginForAccountResponse() {
		AutoLoginForAccountResponseDto autoLoginForAccountResponseDto = new AutoLoginForAccountResponseDto();
		autoLoginForAccountResponseDto.setClientSecret("");
		autoLoginForAccountResponseDto.setLoginToken("c7d2270b-05dd-4e33-b086-2b20430cf4b2");
		return autoLoginForAccountResponseDto;
	}

	/**
	 * Combines the three sample accounts with the shared login token, so one object carries both
	 * the accounts and a token.
	 */
	public static StartLoginResponseDto getAutoLoginResponseDtoResponse() {
		StartLoginResponseDto startLoginResponseDto = new StartLoginResponseDto();
		startLoginResponseDto.setAccountList(getAccountList());
		startLoginResponseDto.setClientSecret("");
		startLoginResponseDto.setLoginToken("c7d2270b-05dd-4e33-b086-2b20430cf4b2");
		return startLoginResponseDto;
	}

	/**
	 * A HashMap with two entries under the loginpage.remeberme key prefix, spelled as it stands
	 * here. Its iteration order is undefined, so look values up by key.
	 */
	public static Map<String, String> getConfigMap() {
		Map<String, String> configMap = new HashMap<String, String>();
		configMap.put("loginpage.remeberme.hint",
				"Beni hatırla özelliğini seçerek Sysabex Hesabım, Sysabex Müzik, GNÇTRKCLL, Çocuğum ve Ben, Sysabex Platinum ve Çalarken Dinlet mobil uygulamalarına şifre kullanmadan kolayca ve güvenli bir şekilde giriş yapabilirsiniz.");
		configMap.put("loginpage.remeberme.text", "Beni Hatırla");
		return configMap;

	}

	/**
	 * Sets region display and remember-me to true and the default region to 2, then attaches a new
	 * config map and a one-entry region list.
	 */
	public static GetAppConfigResponseDto getGetAppConfigResponseDtoResponse() {
		GetAppConfigResponseDto getAppConfigResponseDto = new GetAppConfigResponseDto();
		getAppConfigResponseDto.setDefaultRegion(2);
		getAppConfigResponseDto.setShowRegion(true);
		getAppConfigResponseDto.setRememberMeChecked(true);

		getAppConfigResponseDto.setConfigMap(getConfigMap());
		getAppConfigResponseDto.setRegionCodeList(getRegionList());

		return getAppConfigResponseDto;

	}

	/**
	 * Fills only the login type detail with a fixed sample location; every other field keeps its
	 * default.
	 */
	public static GetLoginTypeResponseDto getLoginTypeResponseDtoResponse() {
		GetLoginTypeResponseDto getLoginTypeResponseDto = new GetLoginTypeResponseDto();
		getLoginTypeResponseDto.setLoginTypeDetail("https://sdk-test.example/dssgate_android/login/mcLogin.json");
		return getLoginTypeResponseDto;

	}

	/**
	 * Sets showCaptcha to true, so code reading this sample sees a captcha requested alongside the
	 * shared token.
	 */
	public static PasswordLoginResponseDto getPasswordLoginResponseDto() {
		PasswordLoginResponseDto passwordLoginResponseDto = new PasswordLoginResponseDto();
		passwordLoginResponseDto.setClientSecret("");
		passwordLoginResponseDto.setLoginToken("c7d2270b-05dd-4e33-b086-2b20430cf4b2");
		passwordLoginResponseDto.setShowCaptcha(true);
		return passwordLoginResponseDto;
	}

	/**
	 * A one-element list holding id 1, ISO code TR and dial prefix +90.
	 */
	public static List<RegionCode> getRegionList() {
		List<RegionCode> regionCodeList = new ArrayList<RegionCode>();
		RegionCode regionCode = new RegionCode();
		regionCode.setId(1);
		regionCode.setCountryName("Türkiye");
		regionCode.setCountryIsoCode("TR");
		regionCode.setRegionCode("+90");
		regionCodeList.add(regionCode);
		return regionCodeList;

	}

}
