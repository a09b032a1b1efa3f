package net.tsz.afinal.http;

/**
 * Stands for afinal's AjaxCallBack (the afinal library is not served by any registry).
 * FinalHttp calls these on the main thread.
 */
public abstract class AjaxCallBack<T> {

	/** Download progress: count = total bytes (-1 when unknown), current = bytes received. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status code, or 0 when no status was received. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
