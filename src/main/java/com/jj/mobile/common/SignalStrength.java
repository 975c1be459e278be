/*
 * Tracks the device's signal strength and reports it to native code as a network type and a bar
 * index. init chooses Wi-Fi RSSI broadcasts or telephony signal callbacks from the cached
 * CommonUtil flags and registers a connectivity receiver that switches between them as networks
 * change; clean undoes all three. Every reading passes through setCurSignalStrthLevel, which maps
 * it to an index and queues the native updateSignalLevel call on the Cocos2d-x GL thread. All
 * registration goes through JJLine.instance, which must exist before init.
 */
package com.jj.mobile.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jj.mobile.JJLine;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SignalStrength {

	private static final String TAG="SignalStrength";
	
	private static SignalStrength signalStrength=null;
	
 	private WifiStatReceiver wifiReceiver;
	private IntentFilter filter;
	private MyPhoneStateListener phoneStateListener;
	private NetWorkChangeBroadcastReceiver networkStatReceiver;
	/**
	 * Set whenever wifiReceiver is registered and checked by clean, since unregistering a receiver
	 * that is not registered throws IllegalArgumentException.
	 */
	private boolean wifiReceiverRegistered = false;
	/**
	 * Last computed bar index; it is sent unchanged when a type matches neither case.
	 */
	private int m_img_index = 0;
	
	private SignalStrength(){
	}
	
	/**
	 * 获取SignalStrengthl实例
	 */
	public static SignalStrength getInstance(){
		if(signalStrength == null)
			signalStrength = new SignalStrength();
		return signalStrength;
	}
	/**
	 * 初始化;
	 */
	public void init(){
		wifiReceiver = new WifiStatReceiver();
		filter = new IntentFilter("android.net.wifi.RSSI_CHANGED");
		phoneStateListener = new MyPhoneStateListener();
		
		// Uses CommonUtil's flags from the last checkConectivity call; while connectable is false
		// nothing starts here, and listening waits for a broadcast to the connectivity receiver
		// below.
		listenConnectivity();
		
		networkStatReceiver = new NetWorkChangeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        JJLine.instance.registerReceiver(networkStatReceiver, intentFilter);
	}
	
	/**
	 * Stops what init started: mobile signal listening, the RSSI and the connectivity receivers.
	 */
	public void clean(){
		if (phoneStateListener != null) {
			TelephonyManager telManager = (TelephonyManager)JJLine.instance.getSystemService(Context.TELEPHONY_SERVICE);
			telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (wifiReceiverRegistered) {
			JJLine.instance.unregisterReceiver(wifiReceiver);
			wifiReceiverRegistered = false;
		}
		if (networkStatReceiver != null) {
			JJLine.instance.unregisterReceiver(networkStatReceiver);
			networkStatReceiver = null;
		}
	}
	
	/**
	 * 
	 * @param a_nCurLevel 当前信号强度
	 * @param a_nType 0:wifi  1:移动网络
	 */
	private void setCurSignalStrthLevel(int a_nCurLevel, int a_nType){
		// Wi-Fi RSSI in dBm: -80 gives 0, -60 gives 1, -40 gives 2. Mobile levels: 5 gives 0, 12
		// gives 1, 20 and 24 give 2, 25 and above give 3. Type -1, sent when no network is usable,
		// matches no case, so m_img_index keeps its last value and goes out with type -1.
		switch(a_nType)
		{
			case 0:
				if(a_nCurLevel < -75){
					m_img_index = 0;
				}
				else if(a_nCurLevel >= -75 && a_nCurLevel < -50){
					m_img_index = 1;
				}
				else if(a_nCurLevel >= -50){
					m_img_index = 2;
				}
				break;
			case 1:
				//<8
				if(a_nCurLevel < 8){
					m_img_index = 0;
				}
				//8-15
				else if(a_nCurLevel >= 8 && a_nCurLevel < 16){
					m_img_index = 1;
				}
				//16-24
				else if(a_nCurLevel >= 16 && a_nCurLevel <=24){
					m_img_index = 2;
				}
				//>24
				else if(a_nCurLevel >= 24){
					m_img_index = 3;
				}
				break;
		}
		Log.e(TAG, "signal type:"+a_nType+" index:"+m_img_index);
		// The runnable reads m_img_index when it runs on the GL thread, not when it is queued.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new  Runnable() { 
			   public  void  run() { 
				   updateSignalLevel(a_nType, m_img_index);
			} 
		});
		
	}
	
	/**
	 * Implemented in native code and invoked on the GL thread by setCurSignalStrthLevel.
	 */
	public native void updateSignalLevel(int a_nType, int a_nSignalLevel);
	
	public class WifiStatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			// EXTRA_NEW_RSSI carries the new RSSI in dBm, handled by the Wi-Fi branch of the
			// mapping.
			int nCurLevel = intent.getExtras().getInt(WifiManager.EXTRA_NEW_RSSI);
			setCurSignalStrthLevel(nCurLevel, 0);
		}
	}

	public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != manager){
				NetworkInfo activeInfo = manager.getActiveNetworkInfo();
				// Wi-Fi and mobile are checked independently; with both connected the mobile
				// branch runs last and turns telephony listening back on after the Wi-Fi branch
				// stopped it.
				if (null != activeInfo && activeInfo.isAvailable()) {
					// 没有 Wi-Fi 或移动网卡的设备取不到对应的 NetworkInfo
					NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo.State wifiState = wifiNetInfo == null ? null : wifiNetInfo.getState();
					if(wifiState == NetworkInfo.State.CONNECTED){
						// Reports the current RSSI at once rather than waiting for the next
						// RSSI_CHANGED broadcast, then stops telephony signal callbacks while on
						// Wi-Fi.
						IntentFilter filter = new IntentFilter("android.net.wifi.RSSI_CHANGED");
						JJLine.instance.registerReceiver(wifiReceiver, filter);
						wifiReceiverRegistered = true;
						WifiManager wifiMgr = (WifiManager)JJLine.instance.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
						int nCurLevel = wifiInfo.getRssi();
						setCurSignalStrthLevel(nCurLevel, 0);
						Log.e(TAG, " type:wifilevel"+nCurLevel);
						TelephonyManager telManager = (TelephonyManager)JJLine.instance.getSystemService(Context.TELEPHONY_SERVICE);
						telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
					}
					NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo.State mobileState = mobNetInfo == null ? null : mobNetInfo.getState();
					if(mobileState == NetworkInfo.State.CONNECTED){
						Log.e(TAG, " type:mobile");
						TelephonyManager telManager = (TelephonyManager)JJLine.instance.getSystemService(Context.TELEPHONY_SERVICE);
						telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
					}
				}
				else{
					// With no usable network, telephony callbacks stop and type -1 is reported.
					TelephonyManager telManager = (TelephonyManager)JJLine.instance.getSystemService(Context.TELEPHONY_SERVICE);
					telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
					setCurSignalStrthLevel(-1, -1);
				}
			}
		}
	}
	
	/**
	 * 监听移动网络信号强度, GSM 取 GsmSignalStrength, 其他取 CdmaEcio
	 */
	public class MyPhoneStateListener extends PhoneStateListener {
		public void onSignalStrengthsChanged(android.telephony.SignalStrength SST) {
			super.onSignalStrengthsChanged(SST);
			int nlevel;
			boolean isGSM = SST.isGsm();
			if(isGSM){
				nlevel = SST.getGsmSignalStrength();
				Log.e(TAG, "GSM:level:"+nlevel);
			}else{
				// Ec/Io 以 0.1dB 计, 为负值: 按 -90/-110/-130 分档, 折算为下面移动网络门限中对应的值
				int ecio = SST.getCdmaEcio();
				nlevel = ecio >= -90 ? 25 : (ecio >= -110 ? 16 : (ecio >= -130 ? 8 : 0));
				Log.e(TAG, "mobile :level:"+ecio);
			}
			// Example: a CDMA Ec/Io of -100 becomes 16 and then index 2; a GSM value of 99, which
			// Android uses for unknown, falls through to index 3.
			setCurSignalStrthLevel(nlevel,1);
		}
	}
	
	/**
	 * 根据当前网络类型开始监听对应的信号强度
	 * 
	 * */	
	private void listenConnectivity() {
		if (CommonUtil.connectable.get()) {
			// Wi-Fi reports the current RSSI before registering for changes; any other connectType
			// starts nothing.
			if (CommonUtil.connectable.get() && (CommonUtil.connectType.get()==ConnectivityManager.TYPE_MOBILE)) {
				listenGSMStrength();
			} else if (CommonUtil.connectable.get() && (CommonUtil.connectType.get()==ConnectivityManager.TYPE_WIFI)) {
				WifiManager wifiMgr = (WifiManager)JJLine.instance.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				int nCurLevel = wifiInfo.getRssi();
				setCurSignalStrthLevel(nCurLevel, 0);
				listenWifiStrength();
			}
		}
	}

	/**
	 * 注册一个监听WifiStat的广播
	 * */
	private void listenWifiStrength() {
		// Uses the filter built in init, so this must run after init has set filter and
		// wifiReceiver.
		JJLine.instance.registerReceiver(wifiReceiver, filter);
		wifiReceiverRegistered = true;
	}
	
	/**
	 * 监听 GSM的信号强度
	 */
	private void listenGSMStrength() {
		TelephonyManager telManager = (TelephonyManager)JJLine.instance.getSystemService(Context.TELEPHONY_SERVICE);
		// Readings arrive in onSignalStrengthsChanged until clean or a Wi-Fi change passes
		// LISTEN_NONE.
		telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
}
