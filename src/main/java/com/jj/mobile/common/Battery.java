/*
 * Tracks battery level and charging state from system broadcasts and pushes them to native code on
 * the Cocos2dx GL thread. init registers the receiver and starts a one-second timer; each tick
 * decides whether enough time has passed to notify, and clean stops both. The receiver writes the
 * percent and status fields that the timer thread reads.
 */
package com.jj.mobile.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

import com.jj.mobile.JJLine;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Battery {
	private static final int CHARGING_DELAY = 1000;/** 电量的刷新频率 充电时和唤醒时更新***/
	private static final int NORMAL_DELAY = 180 * 1000;/***虽然电量刷新有广播 但是此更新只是主动触发非充电时3分钟唤醒一次通知Cpp层更新界面**/
	private static Battery battery;
	private Timer timer;
	private static String TAG = "Battery";
	private BatteryReceiver batteryReceiver;
	
	Context m_Context = null;
	private  int m_nBatteryState = BatteryManager.BATTERY_STATUS_UNKNOWN;
	private int m_nPercent = 0;
	private  Paint m_Paint = null;
	private long m_lLastTick = 0;
	private boolean isCharging = false;
	
	private int m_nBatteryPercent = 90;
	private Battery() {
		
	}
	
	public static Battery getInstance(){
		if(battery==null){
			battery = new Battery();
		}
		return battery;
	}
	
	/**
	 * JJLine.instance must already exist, since the receiver is registered on it.
	 */
	public void init(){
		registerBatteryReceiver();
		TimerTask task = new TimerTask() { 
			@Override    
			public void run() { 
				doTick();    
				} 
			}; 
		timer = new Timer(); 
		timer.schedule(task, 0, 1000);
	}
	public void clean(){
		if(timer!=null){
			timer.cancel();
		}
		unRegisterBatteryReceiver();
	}
	public void doTick() { 
		boolean bNeedRefresh = false;
		isCharging = false;
		long lTick = System.currentTimeMillis();
		// While charging, CHARGING_DELAY equals the one-second timer period, so every tick
		// notifies; otherwise a notification goes out at most once per 180 s. m_lLastTick starts
		// at 0, so the first tick always notifies.
		if( m_nBatteryState == BatteryManager.BATTERY_STATUS_CHARGING )
		{
			isCharging = true;
			//充电中
			if(lTick - m_lLastTick >= CHARGING_DELAY )
			{
				bNeedRefresh = true;
				m_lLastTick = System.currentTimeMillis();
			}
		}
		else{
			if( lTick - m_lLastTick >= NORMAL_DELAY )
			{
				bNeedRefresh = true;
				m_lLastTick = System.currentTimeMillis();
			}
		}
		
		if( bNeedRefresh ){
			Log.e(TAG, "battery:"+ m_nBatteryPercent);
			// The next tick resets isCharging, so the event takes this tick's value with it.
			final boolean charging = isCharging;
			Cocos2dxGLSurfaceView.getInstance(). queueEvent(new Runnable() {
				@Override
				public void run() {
					// The percent is read when the event runs, not when it was queued.
					notifyPowerChange(m_nBatteryPercent, charging);
				}
			} ); 
		}
		
	}

	
	//界面充电效果 start
	private void registerBatteryReceiver(){
		batteryReceiver = new BatteryReceiver();
		IntentFilter f = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		f.addAction(Intent.ACTION_BATTERY_LOW);
		f.addAction(Intent.ACTION_BATTERY_OKAY);
		f.addAction(Intent.ACTION_POWER_CONNECTED);
		JJLine.instance.registerReceiver(batteryReceiver,f);
	}
 
	/**
	 * Clearing the field makes a second call do nothing.
	 */
	private void unRegisterBatteryReceiver() {
		if (batteryReceiver != null) {
			JJLine.instance.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
	}
	
	/**
	 * Implemented in native code; it runs on the GL thread through the event queued in doTick.
	 */
	public native void notifyPowerChange( int percent, boolean charging );
	private class BatteryReceiver extends BroadcastReceiver {
		 @Override
		public void onReceive(Context context, Intent intent) {
			 if (intent!=null) {
				 Bundle bundle = intent.getExtras();
				 if (bundle !=null) {
					 int level = bundle.getInt("level");
					 int scale = bundle.getInt("scale");
					 // Scale 0 leaves the previous percent, which starts at 90; for example, level
					 // 3 and scale 5 give 60.
					 if (0 != scale)
						 m_nBatteryPercent = level * 100 / scale;
					 // A missing status reads as 0, which doTick treats as not charging.
					 m_nBatteryState = bundle.getInt("status");
				 }
			}
		}
	}
	//end
}
