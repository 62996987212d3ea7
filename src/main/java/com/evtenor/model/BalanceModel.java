/*
 * Plain bean for wallet figures: balance, available balance, tip count and tip rate, all ints.
 */
package com.evtenor.model;

/**
 * 钱包余额, 金额单位分
 */
public class BalanceModel {
	private int balance;
	/**
	 * Available balance is stored separately; nothing here derives it from balance or compares the
	 * two.
	 */
	private int availableBalance;
	// 小红花数量
	private int tipBalance;
	/**
	 * Tip rate is stored as given; this class applies it to nothing.
	 */
	private int tipRate;

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getAvailableBalance() {
		return availableBalance;
	}

	public void setAvailableBalance(int availableBalance) {
		this.availableBalance = availableBalance;
	}

	public int getTipBalance() {
		return tipBalance;
	}

	public void setTipBalance(int tipBalance) {
		this.tipBalance = tipBalance;
	}

	public int getTipRate() {
		return tipRate;
	}

	public void setTipRate(int tipRate) {
		this.tipRate = tipRate;
	}
}
