/*
 * Response carrying a list of Account entries beside the base state, with a toString that spells
 * out whether the list is null, empty or filled.
 */
package com.sysabex.dssgate.client.dto.response;

import com.sysabex.dssgate.client.dto.base.BaseResponseDto;
import com.sysabex.dssgate.client.model.Account;

import java.util.List;

/**
 * DTO
 * 
 */
public class GetAccountListResponseDto extends BaseResponseDto {
	private static final long serialVersionUID = -8250497614654092393L;

	/**
	 * Has no initializer, so it is null until setAccountList runs.
	 */
	private List<Account> accountList;

	/**
	 * Returns a marker text for a null or an empty list. Otherwise it concatenates each Account's
	 * toString with no separator, so accounts A and B give A's text followed directly by B's.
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
	
	/**
	 * @return the accountList
	 */
	public List<Account> getAccountList() {
		return accountList;
	}

	/**
	 * @param accountList the accountList to set
	 */
	public void setAccountList(List<Account> accountList) {
		this.accountList = accountList;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("GetAccountListResponseDto [");
		sb.append("accountList=").append(toAccountListStr());
		sb.append("]");
		return sb.toString();
	}
}
