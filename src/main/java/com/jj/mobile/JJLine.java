/*
 * Hosts the cocos2d-x game as an Android activity and gives native code static entry points for
 * device, app and network details, web overlays, vibration, orientation, payment views and the
 * update flow. Static calls that need Android views are wrapped into Message objects for mHandler,
 * posted to handler, or run through runOnUiThread, so they can be called from threads other than
 * the UI thread. Every static path reaches the activity through instance, which onCreate sets, so
 * none of them may run before onCreate. Help pages and system notices are inflated into the one
 * full-screen mWebLayout, and removeWebView clears it. For updates, handler hands the message's
 * content, URL, compulsory flag and hash to showUpdateDialog, which opens DownloadActivity, exits
 * the app, or returns to the native menu through runNativeCallback.
 */
package com.jj.mobile;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jj.mobile.common.AndroidUtil;
import com.jj.mobile.common.Battery;
import com.jj.mobile.common.CommonUtil;
import com.jj.mobile.common.MD5Util;
import com.jj.mobile.common.Promoter;
import com.jj.mobile.common.SignalStrength;
import com.jj.mobile.config.ServerConfig;
import com.jj.mobile.net.AutoUpdate;
import com.jj.mobile.net.NetworkConnectionDetect;
import com.jj.mobile.pay.AlipayViewController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 整体游戏的大体上逻辑
 */
public class JJLine extends Cocos2dxActivity {
	public static final String TAG = "Cocos2dxActivity";
	/**
	 * Filled in by onCreate from getPromoteId and sent as the promoter query value; it stays null
	 * until then.
	 */
	private static String promoterId;
	/**
	 * Sent unchanged as sclu in the update query; gclu below is handled the same way.
	 */
	private static String sclu="0";
	private static String gclu="0";
	/**
	 * Public and mutable; getGameId and urlForReqServerList read its current value.
	 */
	public static String gameid="1045";
	
	public static final int MSG_SHOW_UPDATE_DIALOG = 0;
	public static final int MSG_SHOW_Compulsory_DIALOG = 1;
	
	/**
	 * mHandler switches on msg.what, so these two codes and CHECK_ALIA_APK (3) and LANCH_ALIA_APK
	 * (4) must stay distinct.
	 */
	public static final int SCREEN_DIRECTION = 1;	// 屏幕处理常量
	public static final int VEBRITE = 2;			// 震动手机常量
	
	/**
	 * Set by onCreate and read by every static method; it holds the most recently created
	 * activity.
	 */
	public static JJLine instance;
	
	/**
	 * Full-screen container over the game; each overlay is added here and removeWebView clears
	 * them all at once.
	 */
	private LinearLayout mWebLayout; //webview 最外层的view
	/**
	 * Reassigned by each help or notice overlay, so updateURL loads into whichever web view was
	 * inflated last.
	 */
	private WebView mWebView;
	private Button mBackButton;
	
	// 播放视频使用的intent
	public static Intent intent;
	
	/**
	 * Created lazily by getHandler and shared by its callers.
	 */
	private static Handler m_Handler=null;
	
	/**
	 * Type codes read by initHelpWebView to choose the title text.
	 */
	private static final int HELP = 0;		
	private static final int SYSTEM_NOTICE = 1;		
	private static final int AGREEMENT = 2;	
	
	// 屏幕唤醒锁
	private PowerManager powerManager = null;        
    /**
     * A partial wake lock, acquired in onResume and released in onPause so each acquire is paired
     * with one release.
     */
    private PowerManager.WakeLock wakeLock = null;
    public static final int CHECK_ALIA_APK = 3;
    public static final int LANCH_ALIA_APK = 4;
    
    public static Handler mHandler; 		// 处理命令
	public static Handler handler;			// 统一进行"电量与信号"的升级处理
	/**
	 * Stored by handler before the dialog opens, and read by the update button's listener only
	 * when it is clicked.
	 */
	private static String apkHash;			// 更新包的哈希, 随下载 Intent 交给 DownloadActivity 校验
    
	static {
		// Runs once when the class loads, so the native methods such as switchToMenu are bound
		// before any call reaches them.
		System.loadLibrary("cocos2dcpp");
		/** 
         * 核心handler, 指令是数字
         * */
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case SCREEN_DIRECTION:
						// obj must be a non-null String: "1" selects landscape, "2" selects
						// portrait, and any other value leaves the orientation unchanged.
						String type = (String) msg.obj;
						if(type.equals("1")){
							//水平方向
							instance.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 	 
						}else if(type.equals("2")){
							//竖直方向
							instance.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
						}
						break;
					case VEBRITE:
						// obj is the Integer boxed by vebritePhone, and it is unboxed here to a
						// duration in milliseconds.
						int time = (Integer) msg.obj;
						instance.vebriteFunction(time);
						break;
					case CHECK_ALIA_APK:
						// A fixed 281 by 165 pixel area. The controller is added as an extra
						// content view on top of the game.
						LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams(281,165);
						instance.addContentView(new AlipayViewController(instance), linearParams);
						break;
					case LANCH_ALIA_APK:
						String order = (String) msg.obj;
						// Reads the static AlipayViewController.g_instance, so that field must be
						// non-null when this message is handled.
						AlipayViewController.g_instance.callAlipay(order);
						break;
				}
			}
		};
		
		// 直接进行升级处理
		handler = new Handler() {
	           @Override
	           public void handleMessage(Message msg) {
	               super.handleMessage(msg);
	               switch (msg.what) {
		               case MSG_SHOW_UPDATE_DIALOG:      // 更新
		                    String update_content = msg.getData().getString("update_content");
		                    String apk_url = msg.getData().getString("apk_url");
		                    boolean isCompulsory = msg.getData().getBoolean("isCompulsory");
		                    // Taken from the same bundle as the other values but kept in a static
		                    // field, so the button listener can use it later.
		                    apkHash = msg.getData().getString("apk_hash");
		                    showUpdateDialog(update_content,apk_url,isCompulsory);
		                    break;
		               default:
		               break;
	               }
	           };
       };
	}
	
	public static native void switchToMenu(); // native 代码
	
	// create android activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the calls below, since the static getters all read instance.
		instance=this;
		intent = new Intent(this, VedioActivity.class);
		
		// 保持屏幕常亮
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    //检查内存状况
	    checkCurrentMemory();
        //获取电源管理器对象
        powerManager=(PowerManager) this.getSystemService(Context.POWER_SERVICE);
        //(第二个参数可以任选)
        wakeLock=this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Lock");
				
		//新建子LinearLayout
		mWebLayout = new LinearLayout(JJLine.instance);
		// -1 is MATCH_PARENT, so the overlay container fills the window in both directions.
		LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams(-1,-1);
		mWebLayout.setLayoutParams(linearParams);
		
		instance.addContentView(mWebLayout, new ViewGroup.LayoutParams(-1,-1));
		
		getAppVersionCode();
    	getAppVersionName();
    	getSystemVersion();
    	getDeviceModel();
    	getDeviceScreen();
    	// Set before urlForReqServerList runs. If promoterId were still null, StringBuffer.append
    	// would write the text "null" into the query.
    	promoterId=getPromoteId();
    	
    	urlForReqServerList();
    	
		getIMEI();
		
		getAPNType();
		// 初始化服务器配置
		ServerConfig.getInstance().init(this);
		AndroidUtil.init(this);
		// 网络类型与运营商, 检测更新时上报
		NetworkConnectionDetect.getInstance().start(this);
	}
	
	/**
	 * 检查内存占用情况
	 */
	public void checkCurrentMemory(){
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
	}
	
	/**
	 * 播放视频
	 */
	public void playVedio(){
		instance.startActivity(intent);
	}
	
	/**
	 * 停止播放视频
	 */
	public void stopAndCloseVeido(){
		VedioActivity.stopAndClose();
	}

	// 初始webView
	private void initHelpWebView(int type, int y, int width, int height) {
		
		// The layout is inflated with no parent and then added to mWebLayout, so its web view and
		// buttons are found through mWebLayout.
		final View helpView = instance.getLayoutInflater().inflate(R.layout.help, null);
		mWebLayout.addView(helpView);
		mWebView=(WebView) mWebLayout.findViewById(R.id.web_view);
		
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// This matches every key event with the back code, down and up, so removeWebView
				// can run twice; the second removeAllViews then has nothing to remove.
				if (  (keyCode == android.view.KeyEvent.KEYCODE_BACK) ) {  
					removeWebView();	//返回游戏界面
				    return true;  
				}
				return false;
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// Used only for pages that declare no charset of their own.
		mWebView.getSettings().setDefaultTextEncodingName("GB2312");
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setAppCacheEnabled(false);
		
		// Returning true stops the WebView's default handling. Each URL not containing "tel:" is
		// loaded again in this same view, and any URL that does contain it is dropped, so nothing
		// opens for it.
		mWebView.setWebViewClient(new WebViewClient(){  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	if(url.indexOf("tel:")<0){
            		view.loadUrl(url); 
            	}  
                return true;  
            }  
        });
		// Only HELP also turns the page background white. A type outside 0 to 2 leaves the title
		// text the layout already has.
		switch (type) {
			case HELP:
				helpView.setBackgroundColor(Color.WHITE);
				((TextView)mWebLayout.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_help));
				break;
			case SYSTEM_NOTICE:
				((TextView)mWebLayout.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_notice));
				break;
			case AGREEMENT:
				((TextView)mWebLayout.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.title_agreement));
				break;
			default:
				break;
		}
		
		mBackButton=(Button) mWebLayout.findViewById(R.id.btn_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeWebView();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		//请求为屏幕加锁   
		wakeLock.acquire();   
	}
	@Override
	protected void onPause() {
		super.onPause();
		//释放屏幕锁
		wakeLock.release();
	}
	
	public static Object getJavaActivity() {
		return instance;
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for RGB 5/6/5 with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
	/**
     * 添加方向jni接口
     * */
	public static void changeScreenDirection(String type){
		// A static entry point for native code. The orientation change itself runs when mHandler
		// delivers the message.
		Message msg = new Message();
		msg.what = SCREEN_DIRECTION;
		msg.obj = type;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 震动手机接口
	 * */
	public static void vebritePhone(int time){
		Message msg = new Message();
		msg.what = VEBRITE;
		// The int is autoboxed to Integer, and mHandler casts it back.
		msg.obj = time;
		mHandler.sendMessage(msg);
	}
	
	/**
     * 震动手机实现
     * */
	public void vebriteFunction(int time){
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);  
		vibrator.vibrate(time); 
	}
	
	/**
     * 检测网络是否可用
     * */
	public static String isNetworkConnected(){
    	
		// Returns the strings "yes" and "no" rather than a boolean, and it also returns "no" when
		// onCreate has not run yet.
		if(instance!=null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	        if (mNetworkInfo != null){
	        	if(mNetworkInfo.isAvailable()){
		        	return "yes";
	        	}
	        }
		}
		return "no";
    }
    
    /**
     * 检测WIFI是否可用
     * */
	public boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    
    /**
	  * 检测MOBILE是否可用
	  * */
	public boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null) {
                return mMobileNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    
    /**
	 * 获取当前网络类型
	 * @return 当前可用网络的类型, 没有可用网络时返回-1
	 */
    public static int getConnectedType(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // The result is a ConnectivityManager TYPE_* value, for example TYPE_WIFI; -1 covers a
            // null context, no active network, or an unavailable network.
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }
    
    /**
	 * 当前网络类型
	 * -1、没有网络  1、wifi网络   2、其他移动网络   3、cmnet网络    4、高速移动网络
	 */
    public static int getAPNType() {
		
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo == null) {
			return netType;
		}
		
		int nType = networkInfo.getType();

		// Example: mobile on HSPA gives 4 whatever the extra info is; mobile on EDGE with extra
		// info "CMNET" is lowercased to "cmnet" and gives 3; any type other than mobile or wifi
		// keeps -1.
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			// The speed check comes first, so a fast mobile network is reported as 4 even when its
			// extra info is cmnet.
			if (isFastMobileNetwork()) {
				netType = 4;
			} else if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
				netType = 3;
			} else {
				netType = 2;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		}
		return netType;

	}
    
    private static boolean isFastMobileNetwork() {
		TelephonyManager telephonyManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);

		// Any network type not listed here, including UNKNOWN, falls to default and counts as
		// slow.
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return false; // ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return false; // ~ 14-64 kbps
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return false; // ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true; // ~ 400-1000 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true; // ~ 600-1400 kbps
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return false; // ~ 100 kbps
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true; // ~ 2-14 Mbps
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true; // ~ 700-1700 kbps
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true; // ~ 1-23 Mbps
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true; // ~ 400-7000 kbps
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return true; // ~ 1-2 Mbps
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return true; // ~ 5 Mbps
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return true; // ~ 10-20 Mbps
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return false; // ~25 kbps
			case TelephonyManager.NETWORK_TYPE_LTE:
				return true; // ~ 10+ Mbps
			default:
				return false;
		}

	}
    
    /**
	 * 获取本机mac地址
	 * @return mac地址
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	/*  
	 * 获取版本名(eg=2.0)  
	 */
    public static String getAppVersionName(){
    	
    	PackageManager packageManager = instance.getPackageManager();
    	// Stays "" if the package lookup fails; getAppVersionCode uses "1" in that case.
    	String versionName="";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(instance.getPackageName(), 0); 
			versionName = packInfo.versionName; 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		return versionName;
    }
    
    /**
	 * 获取本机版本号
	 */
    public static String getAppVersionCode(){
    	PackageManager packageManager = instance.getPackageManager();
    	String versionCode="1";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(instance.getPackageName(), 0); 
			versionCode=Integer.toString(packInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
    	return versionCode;
    }
    
    /**
	 * 获取渠道ID
	 */
    public static String getPromoteId(){
    	int promoteID=Promoter.getPromoterId(instance);
		return Integer.toString(promoteID);
    }
    
    /**
	 * 获取游戏ID
	 */
    public static String getGameId(){
		return gameid;
    }
    
    /**
	 * 获取系统版本
	 */
    public static String getSystemVersion(){
    	return android.os.Build.VERSION.RELEASE;
    }
    
    /**
	 * 获取设备型号
	 */
    public static String getDeviceModel(){
    	// Spaces are removed so the model fits in the query string, for example "A B 1" becomes
    	// "AB1".
    	return android.os.Build.MODEL.replace(" ", "");
    }
    
    /**
	 * 获取设备屏幕大小分辨率
	 */
    public static String getDeviceScreen(){
    	DisplayMetrics dm = new DisplayMetrics();
    	instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// Width then height in pixels, for example "720x1280".
    	return dm.widthPixels + "x" + dm.heightPixels;
    }
    
    /**
	 * 请求服务列表URL
	 */
    public static String urlForReqServerList(){
		// Builds a fresh string on every call, so it always carries the current field values; each
		// value is appended without URL encoding.
		StringBuffer url = new StringBuffer("http://server.example//mobile/android/update.php?");
		url.append("cur_ver=")
		.append(getAppVersionCode())
		.append("&model=")
		.append(getDeviceModel())
		.append("&sys_ver=")
		.append(getSystemVersion())
		.append("&screen=")
		.append(getDeviceScreen())
		.append("&imei=")
		.append(getIMEI())
		.append("&promoter=")
		.append(promoterId)
		.append("&sclu=")
		.append(sclu)
		.append("&gclu=")
		.append(gclu)
		.append("&gameid=")
		.append(gameid)
		.append("&platform=")
		.append("android")
		.append("&mac=") 
		.append(getMac())
		.append("&token=")
		.append("YOUR_UPDATE_TOKEN");
		
		return url.toString();
	}
	
    /**
	 * 获取mac地址
	 */
	public static String getMac(){
		
		String macSerial = null;
		// Starts as "" rather than null so the loop below runs at least once. It stops at the
		// first line read or at end of stream.
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Falls back to WifiManager when the sysfs read gave nothing or failed with an
		// IOException.
		if (macSerial == null || macSerial.equals("")) {
			WifiManager wifi = (WifiManager) instance
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macSerial = info.getMacAddress();
		}
		// Both null and empty become the text "null", so callers always get a non-null string.
		if (macSerial == null) {
			macSerial = "null";
		}
		if (macSerial.equals("")) {
			macSerial = "null";
		}
		return macSerial;
	}
	
	/**
	 * 获取唯一序列号IMEI
	 */
	public static String getIMEI(){
		TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// A null device id becomes the text "null", the same placeholder the other getters use.
		if (imei==null) {
			imei="null";
		}
		return imei;
	}
	
 	public static String getIMSI() {
 		String imsi ;
 		try{
			TelephonyManager mTelephonyMgr = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = mTelephonyMgr.getSubscriberId();
			if(imsi == null)
				imsi = "null";
			return imsi;
 		}catch(java.lang.Error e){
 			e.getStackTrace();
 			imsi = "null";
 		}
 		
 		return imsi ;
	}

 	public static String getProvidersName() {
 		 String ProvidersName = null;
 		 
		 // getIMSI is called again for each check. An IMSI that is not "null" and matches none of
		 // the prefixes leaves the result null.
		 if (getIMSI()=="null") {
			 ProvidersName="null";
		 }else if (getIMSI().startsWith("46000") || getIMSI().startsWith("46002")) {
			 ProvidersName = "中国移动";
		 }else if(getIMSI().startsWith("46001")) {
			 ProvidersName = "中国联通";
		 }else if(getIMSI().startsWith("46003")) {
			 ProvidersName = "中国电信";
		 }
		 
		 return ProvidersName;
	}
 	
 	/**
 	 * 获取设备的特殊串码
 	 */
 	public static String getSpecialCode(){
 		String mac=instance.getLocalMacAddress();
 		// Uses getLocalMacAddress rather than getMac, uppercases it, and writes "null" when it is
 		// missing.
 		if(mac!=null){
 		 mac=mac.toUpperCase();	
 		}else{
 		 // 取不到 MAC 时与 getMac 一样记为 "null"
 		 mac="null";
 		}
 		String imei=getIMEI();
 		
 		// The result is the MD5 of the IMEI followed by the MD5 of the MAC, with no separator.
 		return MD5Util.getMD5(imei)+MD5Util.getMD5(mac);
 	}
 	
	/**  
     * 新建一个webview使用部分
     */  
    public void displayWebView(final int x,final int y,final int width,final int height){
    	
    	instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The x argument is passed as initHelpWebView's type, so it selects the title: 0
				// for help, 1 for notice, 2 for agreement.
				initHelpWebView(x,y,width,height);
			}
		});
    	
    }
    
    /**  
     * 更新webview中内容
     */  
    public void updateURL(final String url){
    	instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// mWebView must already be set by displayWebView or showSystemNotice. Runnables
				// posted from one thread run in the order they were posted, so a display call made
				// first is handled first.
				mWebView.loadUrl(url);
			}
		});
    }
    /**  
     * 删除webview对象
     */  
    public void removeWebView(){
    	instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Removes every overlay in the container, help and notice alike.
				mWebLayout.removeAllViews();
			
			}
		});
    }
    
    public void showSystemNotice(final String url){
    	instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final RelativeLayout sys_notice = (RelativeLayout) instance.getLayoutInflater().inflate(R.layout.sysnotice, null);
				// Being clickable lets the notice take touches so they do not reach the game view
				// underneath.
				sys_notice.setClickable(true);
				LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams(-1,-1);
				linearParams.gravity=Gravity.CENTER;
				
				mWebLayout.addView(sys_notice, linearParams);
				
				mWebView=(WebView) sys_notice.findViewById(R.id.view_notice);
				mWebView.setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (  (keyCode == android.view.KeyEvent.KEYCODE_BACK) ) {  
							removeWebView();	//返回游戏界面
						    return true;  
						}
						return false;
					}
				});
				final ImageView img_loading = (ImageView) sys_notice.findViewById(R.id.img_loading);
				final Animation animation = AnimationUtils.loadAnimation(instance, R.anim.loading);  
				img_loading.setAnimation(animation); 
				// The loading spinner runs until the web view reports its first progress.
				animation.start();  //开始动画
				
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				mWebView.getSettings().setAppCacheEnabled(false);
				
				
				mWebView.setWebViewClient(new WebViewClient(){  
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    	if(url.indexOf("tel:")<0){
                    		view.loadUrl(url); 
                    	}  
                        return true;  
                    }  
                });
				
				mWebView.setWebChromeClient(new WebChromeClient() {

					  @Override  
				       public void onProgressChanged(WebView view, int progress) {   
				    	  		// 开始加载后隐藏加载动画
				    	  		animation.cancel();   
				    	  		// Runs on the first progress callback, whatever its value, so the
				    	  		// spinner disappears as soon as loading starts.
				    	  		img_loading.setVisibility(View.INVISIBLE);
				       }
					
				});
				
				
				mWebView.getSettings().setDefaultTextEncodingName("GB2312");
				mWebView.setBackgroundColor(Color.TRANSPARENT);
				mWebView.loadUrl(url);
				
				mBackButton=(Button) sys_notice.findViewById(R.id.btn_close);
				mBackButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						removeWebView();
					}
				});
			}
		});
    }
    
    //为了减少 了handler对象的创建
   	public static Handler getHandler(){
   		// The handler is made on the first caller's thread and is tied to that thread's Looper. A
   		// thread with no Looper makes the Handler constructor throw.
   		if(m_Handler==null)
   			m_Handler=new Handler();
   		return m_Handler;
   	}

    public static void prompt(final Context c, final String a_strMessage) {
		Toast t=Toast.makeText(c,a_strMessage,Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER,0,0);
		t.show();
	}
    
    public static String convertStreamToString(InputStream is) {
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    	    	    	  
    	StringBuilder sb = new StringBuilder();
    	String line = null;
		try {
			// Lines are joined with no separators, so "a\nb" becomes "ab". The bytes are decoded
			// with the platform default charset.
			while ((line = reader.readLine()) != null) {
					sb.append(line);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		finally {
			try {
				// Only the stream passed in is closed, and this happens even after a read error.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	    
		return sb.toString();
    }
    
    /**
     * 判断是否安装支付宝钱包
     */
    public static void checkAliaApk(){
		Message msg = new Message();
		msg.what = CHECK_ALIA_APK;
		// The handler creates AlipayViewController and adds it to the screen.
		mHandler.sendMessage(msg);
	}
    
    
    /**
     * 启动支付宝钱包
     * @param order
     */
    public static void lanchAliaApk(String order){
    	Message msg = new Message();
		msg.what = LANCH_ALIA_APK;
		msg.obj=order;
		mHandler.sendMessage(msg);
	}
    
    /**
     * 跳转到网络设置界面
     */
    public static void invokeSystemNetSetting(){
    	Intent intent = new Intent("android.settings.WIFI_SETTINGS");
    	instance.startActivity(intent);
    }
	
	/**
	 * 检测软件更新
	 */
	public final static void checkAppUpdate() {
		// The update check is started first, then the connectivity check is posted to handler.
		AutoUpdate update = new AutoUpdate(instance);
		update.start();
		handler.post(new Runnable() {
			@Override
			public void run() {
				CommonUtil.checkConectivity(instance);
			}
		});
	}
	
	/**
	 * 监控信号与电量
	 */
	public final static void watchPowerAndSignal(){
		// Both monitors are set up in one posted runnable, and cleanPowerAndSignal clears them the
		// same way.
		handler.post(new Runnable() {
			@Override
			public void run() {
				SignalStrength.getInstance().init();
				Battery.getInstance().init();
			}
		});
	}
	
	/**
	 * 清空监控
	 */
	public final static void  cleanPowerAndSignal(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				Battery battery = Battery.getInstance();
				battery.clean();
				SignalStrength signal = SignalStrength.getInstance();
				signal.clean();
			}
		});
	}
	
	/**
	 * 开始下载新的Apk文件
	 */
	public final static void startDownloadApk(String apk_url) {
		// Does nothing while DownloadActivity.cancelUpdate is true. This path passes only apk_url;
		// the dialog path also passes apk_hash.
		if (!DownloadActivity.cancelUpdate) {
			Intent intent = new Intent(instance, DownloadActivity.class);
			intent.putExtra("apk_url", apk_url);
			instance.startActivity(intent);
		}
	}
	
	// 显示更新的对话框
	public static void showUpdateDialog(String updateContent,
			final String apkUrl, final boolean isCompulsory) {
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		final AlertDialog dialog = builder.create();
		// Back and outside taps cannot close the dialog, so one of the two buttons must be
		// pressed.
		dialog.setCancelable(false);
		// show comes before setContentView, so the inflated view replaces the AlertDialog's own
		// content instead of being replaced by it.
		dialog.show();
		
		RelativeLayout updateView = (RelativeLayout) instance
				.getLayoutInflater().inflate(R.layout.update_dialog, null);
		dialog.setContentView(updateView);
		
		TextView updateInfos = (TextView) updateView
				.findViewById(R.id.update_content);
		updateInfos.setText(updateContent);
		
		TextView tvTitle = (TextView) updateView
				.findViewById(R.id.update_dialog_title);
		// A non-compulsory update keeps the title the layout already has.
		if (isCompulsory) {
			tvTitle.setText("发现强制更新!");
		}
		Button btnYes = (Button) updateView.findViewById(R.id.btn_update_yes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open after this click, and the hash read is the value stored by
				// the latest update message.
				Intent intent = new Intent(instance, DownloadActivity.class);
				intent.putExtra("apk_url", apkUrl);
				intent.putExtra("apk_hash", apkHash);
				instance.startActivity(intent);
			}
		});
		Button btnNo = (Button) updateView.findViewById(R.id.btn_update_no);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When compulsory, refusing closes the dialog, finishes the activity and ends the
				// process.
				if (isCompulsory) {
					dialog.dismiss();
					instance.finish();
					System.exit(0);
				} else {
					dialog.dismiss();
					// When optional, refusing hands control back to the game's native menu.
					runNativeCallback();
				}
			}
		});
	}
	
	public static void runNativeCallback() {
		// queueEvent runs the runnable on the GL render thread, where the native code runs.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				switchToMenu();
			}
		});
	}
	
	// Show Error messages in java by creating a new window.
	public void showErrorDialog(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(instance);
		dialog.setMessage(msg);
		dialog.setTitle("提示");
		// The only button just dismisses the dialog, and nothing else happens on confirm.
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});
		dialog.create().show();
	}

}
