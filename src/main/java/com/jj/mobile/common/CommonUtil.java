/*
 * Keeps process-wide connectivity flags in atomic fields and refreshes them from the system
 * ConnectivityManager when checkConectivity is called; other code, such as the signal monitor,
 * reads connectable and connectType afterwards.
 */
package com.jj.mobile.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonUtil {
	
	private static final String TAG = "CommonUtil";
	
	public static final int NET_TYPE_NONE = 0;
	
	public static final int NET_TYPE_WAP = 1;
	
	public static final int NET_TYPE_NET = 2;
	
	public static final int NET_TYPE_WIFI = 3;
	
	public static AtomicBoolean active = new AtomicBoolean(false);
	
	/**
	 * 当前网络是否可用. 
	 */
	public static AtomicBoolean connectable = new AtomicBoolean(false);
	
	//当前的网络类型
	public static AtomicInteger connectType = new AtomicInteger(-1);
	
	//检查当前网络状态并更新 connectable 和 connectType
	public static void checkConectivity(Context aContext) {
		// A null context or a missing ConnectivityManager leaves both flags unchanged.
		if (aContext != null) {
			ConnectivityManager connectivity = (ConnectivityManager) aContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				NetworkInfo mobNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// With no active network only connectable is cleared; connectType keeps its
				// previous value.
				if (info == null) {
					connectable.set(false);
				} else {// 判断当前网络是否已经连接
					// Mobile is tested before Wi-Fi, so with both connected connectType becomes
					// ConnectivityManager.TYPE_MOBILE; the stored values are ConnectivityManager
					// type constants.
					if (mobNetInfo != null && mobNetInfo.isConnected()) {
						connectable.set(true);
						connectType.set(ConnectivityManager.TYPE_MOBILE);
					} else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
						connectable.set(true);
						connectType.set(ConnectivityManager.TYPE_WIFI);
					} else {
						connectable.set(false);
						connectType.set(-1);
					}
				}
			}
		}
	}
	
	
}
