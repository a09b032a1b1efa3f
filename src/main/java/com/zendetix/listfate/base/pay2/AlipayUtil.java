package com.zendetix.listfate.base.pay2;

import android.app.Activity;
import android.os.Handler;

import com.alipay.stub.PayService;
import com.zendetix.listfate.base.service.DataMgr;

/**
 * Pays a recharge order through the payment service and reports the outcome to the handler:
 * DataMgr.PAY_SUCCESS when paid, DataMgr.PAY_FAIL otherwise.
 */
public class AlipayUtil {

	private Handler handler;

	public AlipayUtil(Activity context, Handler handler) {
		this.handler = handler;
	}

	public void pay(String trade_no, String money) {
		boolean paid = new PayService().pay(trade_no, money);
		handler.sendEmptyMessage(paid ? DataMgr.PAY_SUCCESS : DataMgr.PAY_FAIL);
	}
}
