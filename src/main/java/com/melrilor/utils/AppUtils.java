package com.melrilor.utils;

public class AppUtils {

	/** The free credit the promotion grants. */
	private static final int RECHARGE_AMOUNT = 1000;

	public static int getRechargeAmount() {
		return RECHARGE_AMOUNT;
	}
}
