package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the callback interface that Alipay's payment service calls back on; only the
 * members the game implements.
 */
public interface IRemoteServiceCallback extends IInterface {

	void startActivity(String packageName, String className, int callingPid, Bundle bundle)
			throws RemoteException;

	boolean isHideLoadingScreen() throws RemoteException;

	void payEnd(boolean isSuccess, String result) throws RemoteException;

	abstract class Stub extends Binder implements IRemoteServiceCallback {
		public Stub() {
			attachInterface(this, IRemoteServiceCallback.class.getName());
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
