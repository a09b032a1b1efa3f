package com.alipay.stub;

/**
 * Stands for the payment service (Alipay's SDK); billing is not rebuilt. Every payment answers
 * unpaid, unless a test's own call to setPaidForTest(true) makes it answer paid.
 */
public class PayService {

	private static boolean paid = false;

	/** Only tests call this. */
	public static void setPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Pays the order trade_no of money; true when paid. */
	public boolean pay(String trade_no, String money) {
		return paid;
	}
}
