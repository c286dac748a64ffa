/*
 * Login response that adds a list of Account entries to the BaseLoginResponseDto fields.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.model.Account;

import java.util.List;

public class StartLoginResponseDto extends BaseLoginResponseDto {
	private static final long serialVersionUID = 1527908768253763975L;

	/**
	 * Has no initializer, so it is null until setAccountList runs. toAccountListStr reports that
	 * case as "accountList null".
	 */
	private List<Account> accountList;
	
	/**
	 * Gives a marker text for a null or an empty list. Otherwise it concatenates each Account's
	 * toString with no separator between entries.
	 */
	private String toAccountListStr() {
		if (accountList == null) {
			return "accountList null";
		}
		if (accountList.isEmpty()) {
			return "accountList empty";
		}
		StringBuilder listStr = new StringBuilder();
		for (Account account : accountList) {
			listStr.append(account.toString());
		}
		return listStr.toString();
	}	
	
	
	public List<Account> getAccountList() {
		return accountList;
	}

	public void setAccountList(List<Account> accountList) {
		this.accountList = accountList;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("StartLoginResponseDto");
				// The base fields come through the getters without the parent's **** form. The
				// separators mix commas and a space, and the account text comes last.
				sb.append(" [loginToken="+getLoginToken());
				sb.append(",clientSecret="+getClientSecret());
				sb.append(",email="+getEmail());
				sb.append(",msisdn="+getMsisdn());
				sb.append(" encryptedMsisdn="+getEncryptedMsisdn());
				sb.append(",regionCodeId="+getRegionCodeId());
				sb.append(",accountList="+toAccountListStr());
				sb.append("]");
		return sb.toString();
	}
}
