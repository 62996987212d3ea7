/*
 * Describes a withdrawal account with its type, account number, phone, holder name and a selection
 * flag, all through plain accessors.
 */
package com.evtenor.model;

/**
 * 提现账户, isSelected 记录是否选中
 */
public class WithdrawalsAccountModel {
	// 1 微信, 2 支付宝, 3 银行卡
	private int accountType;
	private String account;
	private String tel;
	private String userName;
	/**
	 * Starts false, so a new account shows unselected until setSelected(true) is called.
	 */
	private boolean isSelected;

	public int getAccountType() {
		return accountType;
	}

	/**
	 * Nothing limits the value to 1, 2 or 3, so any other int is stored as is.
	 */
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
