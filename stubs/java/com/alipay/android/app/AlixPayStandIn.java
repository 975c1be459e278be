package com.alipay.android.app;

import android.os.RemoteException;

/**
 * Stand-in for Alipay's payment service, a billing service that can't be had here. It takes
 * the order and always answers unpaid: the user cancelled (6001).
 */
public class AlixPayStandIn extends IAlixPay.Stub {

	private IRemoteServiceCallback callback;

	@Override
	public String Pay(String order) throws RemoteException {
		String result = "resultStatus={6001};memo={unpaid};result={" + order + "}";
		if (callback != null) {
			callback.payEnd(false, result);
		}
		return result;
	}

	@Override
	public void registerCallback(IRemoteServiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void unregisterCallback(IRemoteServiceCallback callback) {
		if (this.callback == callback) {
			this.callback = null;
		}
	}
}
