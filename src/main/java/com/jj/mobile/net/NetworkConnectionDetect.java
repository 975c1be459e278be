/*
 * Tracks connectivity and SIM details for the app. start stores a context, takes a first reading
 * and registers a receiver that repeats the reading on each connectivity-change broadcast; stop
 * unregisters it. checkConectivity writes the static flags connectable and connectType and the
 * instance fields operator and networkType, and getCarrier and getNetType turn those into short
 * labels that AutoUpdate adds to its request. Until start has run, the getters work from default
 * values.
 */
package com.jj.mobile.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkConnectionDetect {

	private static final String TAG = "NetworkConnectionDetect";

	private static NetworkConnectionDetect instance = null;

	/**
	 * Creates the shared instance lazily on the first call and returns the same one afterwards.
	 */
	public static NetworkConnectionDetect getInstance() {
		if (instance == null) {
			instance = new NetworkConnectionDetect();
		}
		return instance;
	}

	/**
	 * Static so callers can read it without the instance; false until a reading finds a connected
	 * network.
	 */
	public static AtomicBoolean connectable = new AtomicBoolean(false);

	/**
	 * -1 means no usable connection; otherwise a ConnectivityManager TYPE_ constant.
	 */
	public static AtomicInteger connectType = new AtomicInteger(-1);

	private Context context = null;

	
	/**
	 * The first reading is taken before registering, so the fields are filled even before any
	 * broadcast arrives.
	 */
	public void start(Context c) {
		context = c;

		checkConectivity();

		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(NetworkConnectionDetectReceiver, filter);

	}

	/**
	 * Does nothing when start was never called; an unregister error, e.g. a receiver that is not
	 * registered, is caught and printed.
	 */
	public void stop() {
		if (context != null) {
			try {
				context.unregisterReceiver(NetworkConnectionDetectReceiver);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each connectivity broadcast re-reads the state using the stored context, not the one passed
	 * in.
	 */
	private BroadcastReceiver NetworkConnectionDetectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			checkConectivity();
		}
	};

	/**
	 * Order of checks: no active network gives false/-1; a connected mobile network wins over
	 * Wi-Fi, then the active network's own type is used, else false/-1; with both mobile and Wi-Fi
	 * connected, TYPE_MOBILE is recorded.
	 */
	private void checkConectivity() {
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivity != null) {
				NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
				NetworkInfo mobNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (activeNetworkInfo == null) {
					connectable.set(false);
					connectType.set(-1);
				} else {
					if (mobNetInfo != null && mobNetInfo.isConnected()) {
						connectable.set(true);
						connectType.set(ConnectivityManager.TYPE_MOBILE);
					} else {
						if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
							connectable.set(true);
							connectType.set(ConnectivityManager.TYPE_WIFI);
						} else if (activeNetworkInfo.isConnected()) {
							connectable.set(true);
							connectType.set(activeNetworkInfo.getType());
						} else {
							connectable.set(false);
							connectType.set(-1);
						}
					}
				}
			}

			// Telephony values are read even when no connection exists, so getNetType can still
			// report a cellular class.
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager != null) {
				operator = telManager.getSimOperator();
				networkType = telManager.getNetworkType();
			}
		}
	}

	/**
	 * Raw SIM operator code; null until the first reading.
	 */
	private String operator;
	/**
	 * Defaults to 0, the same as NETWORK_TYPE_UNKNOWN.
	 */
	private int networkType;

	public static final String OPERATOR_CMCC = "CMCC";// 中国移动
	public static final String OPERATOR_UNICOM = "Unicom";// 中国联通
	public static final String OPERATOR_TELCOM = "Telcom";// 中国电信
	public static final String OPERATOR_UNKNOW = "unknow";

	public static final String NETTYPE_4G = "4G";
	public static final String NETTYPE_3G = "3G";
	public static final String NETTYPE_2G = "2G";
	public static final String NETTYPE_WIFI = "WIFI";
	public static final String NETTYPE_UNKNOW = "unknow";

	/**
	 * Same numeric values as TelephonyManager's NETWORK_TYPE_ constants, so networkType can be
	 * switched on directly.
	 */
	public static final int NETWORK_TYPE_UNKNOWN = 0x00;
	public static final int NETWORK_TYPE_GPRS = 0x01;
	public static final int NETWORK_TYPE_EDGE = 0x02;
	public static final int NETWORK_TYPE_UMTS = 0x03;
	public static final int NETWORK_TYPE_CDMA = 0x04;
	public static final int NETWORK_TYPE_EVDO_0 = 0x05;
	public static final int NETWORK_TYPE_EVDO_A = 0x06;
	public static final int NETWORK_TYPE_1xRTT = 0x07;
	public static final int NETWORK_TYPE_HSDPA = 0x08;
	public static final int NETWORK_TYPE_HSUPA = 0x09;
	public static final int NETWORK_TYPE_HSPA = 0x0a;
	public static final int NETWORK_TYPE_IDEN = 0x0b;
	public static final int NETWORK_TYPE_EVDO_B = 0x0c;
	public static final int NETWORK_TYPE_LTE = 0x0d;
	public static final int NETWORK_TYPE_EHRPD = 0x0e;
	public static final int NETWORK_TYPE_HSPAP = 0x0f;

	/**
	 * Compares the raw operator string against fixed codes; null or any unmatched code yields
	 * OPERATOR_UNKNOW.
	 */
	public String getCarrier() {
		String strCarrier = NetworkConnectionDetect.OPERATOR_UNKNOW;
		if ("46000".equals(operator) || "46002".equals(operator)) {
			strCarrier = NetworkConnectionDetect.OPERATOR_CMCC;
		} else if ("46001".equals(operator)) {
			strCarrier = NetworkConnectionDetect.OPERATOR_UNICOM;
		} else if ("46003".equals(operator)) {
			strCarrier = NetworkConnectionDetect.OPERATOR_TELCOM;
		}
		return strCarrier;
	}

	/**
	 * Wi-Fi in connectType takes precedence; otherwise networkType picks the class, e.g. 13 gives
	 * "4G", 8 gives "3G", 1 gives "2G", and 0 or any unlisted value gives "unknow".
	 */
	public String getNetType() {
		String strNetworkType = NetworkConnectionDetect.NETTYPE_UNKNOW;
		if (connectType.get() == ConnectivityManager.TYPE_WIFI) {
			strNetworkType = NetworkConnectionDetect.NETTYPE_WIFI;
		} else {
			switch (networkType) {
			case NetworkConnectionDetect.NETWORK_TYPE_GPRS:
			case NetworkConnectionDetect.NETWORK_TYPE_EDGE:
			case NetworkConnectionDetect.NETWORK_TYPE_CDMA:
			case NetworkConnectionDetect.NETWORK_TYPE_1xRTT:
			case NetworkConnectionDetect.NETWORK_TYPE_IDEN:
				strNetworkType = NetworkConnectionDetect.NETTYPE_2G;
				break;
			case NetworkConnectionDetect.NETWORK_TYPE_UMTS:
			case NetworkConnectionDetect.NETWORK_TYPE_EVDO_0:
			case NetworkConnectionDetect.NETWORK_TYPE_EVDO_A:
			case NetworkConnectionDetect.NETWORK_TYPE_HSDPA:
			case NetworkConnectionDetect.NETWORK_TYPE_EVDO_B:
			case NetworkConnectionDetect.NETWORK_TYPE_HSUPA:
			case NetworkConnectionDetect.NETWORK_TYPE_HSPA:
			case NetworkConnectionDetect.NETWORK_TYPE_HSPAP:
			case NetworkConnectionDetect.NETWORK_TYPE_EHRPD:
				strNetworkType = NetworkConnectionDetect.NETTYPE_3G;
				break;
			case NetworkConnectionDetect.NETWORK_TYPE_LTE:
				strNetworkType = NetworkConnectionDetect.NETTYPE_4G;
				break;
			}
		}
		return strNetworkType;
	}

}
