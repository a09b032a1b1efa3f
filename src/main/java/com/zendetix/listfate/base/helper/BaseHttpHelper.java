package com.zendetix.listfate.base.helper;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The transport under HttpHelper, over
 * afinal's FinalHttp. The reply body goes to RequestCallback.onSuccess and a failure to
 * onFailure(errorNo), both on the main thread. While a FTE_ID is stored (login/register), it is
 * added to every request as the parameter FTE_ID: in the query for GET, in the form for POST.
 */
public class BaseHttpHelper {

	public interface RequestCallback {
		void onSuccess(String response);

		void onFailure(int errorCode);
	}

	private Context context;
	private RequestCallback callback;

	public BaseHttpHelper(Context context, RequestCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void get(String url) {
		String fteId = getFteId();
		if (!Utility.isBlank(fteId)) {
			try {
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + "FTE_ID="
						+ URLEncoder.encode(fteId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		new FinalHttp().get(url, newCallBack());
	}

	public void post(String url) {
		post(url, null);
	}

	public void post(String url, AjaxParams params) {
		String fteId = getFteId();
		if (!Utility.isBlank(fteId)) {
			if (params == null) {
				params = new AjaxParams();
			}
			params.put("FTE_ID", fteId);
		}
		new FinalHttp().post(url, params, newCallBack());
	}

	private String getFteId() {
		SharedHelper sh = SharedHelper.getInstance(context);
		return sh == null ? "" : sh.getString(SharedHelper.FTE_ID);
	}

	private AjaxCallBack<String> newCallBack() {
		return new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				callback.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				callback.onFailure(errorNo);
			}
		};
	}
}
