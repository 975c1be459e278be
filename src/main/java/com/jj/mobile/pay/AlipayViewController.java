/*
 * Drives payment through the Alipay plugin service from inside a LinearLayout-based view. On
 * construction it looks for the plugin package. If the package is missing, a background thread
 * asks the update server for a download URL, prompts the user, downloads the APK into the cache
 * directory and opens the package installer. callAlipay binds the plugin's remote service, waits
 * on LOCK until onServiceConnected stores the binder or the timeout passes, and calls Pay on a
 * worker thread; it then unbinds and posts a prompt built from the resultStatus code to the main
 * handler. askCreateDialog and askDestroyDialog manage the dialog fields, and three dialog ids
 * share the one progress-dialog slot.
 */
package com.jj.mobile.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.LinearLayout;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.jj.mobile.JJLine;
import com.jj.mobile.common.CommonAlertDialog;
import com.jj.mobile.common.CommonProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayViewController  extends LinearLayout
{
	private static final String TAG = "AlipayViewController";
	/**
	 * Points at the most recently constructed controller, because the constructor overwrites it
	 * every time.
	 */
	public static AlipayViewController g_instance = null;
	/**
	 * Set only in the constructor, so a plugin installed later is not seen by callAlipay until a
	 * new controller is built.
	 */
	private boolean m_bAlipayOK = false;
	private CommonProgressDialog	m_ProgressDialog	= null;
	private CommonAlertDialog		m_AskDownload = null;
	private CommonAlertDialog       m_toRegisterDialog = null;
	private String m_AlipayDownloadUrl 		= null;
	/**
	 * Raw string returned by Pay; reset to null at the start of each payment run and read by the
	 * result prompt posted to the main thread.
	 */
	private String m_strRet = null;
	/**
	 * Monitor shared by the service connection and the payment thread: the connection stores the
	 * binder and notifies under it, and the worker waits under it.
	 */
	private Integer LOCK = 1;
	private IAlixPay m_AlixPay = null;
	/**
	 * Blocks overlapping payments; set on the caller's thread and cleared in the worker's finally
	 * block.
	 */
	private boolean m_bPaying = false;
	/**
	 * True when bindService returned false, so the worker does not wait for a connection.
	 */
	private boolean m_bBindFailed = false;
	// 等待支付服务连接的最长时间(毫秒)
	private final static int BIND_TIMEOUT = 15000;
	private int amount = 0;
	
	/**
	 * Ids 0, 2 and 10 all use m_ProgressDialog, id 1 uses m_AskDownload, and id 11 is only handled
	 * by askDestroyDialog.
	 */
	private final static int DIALOG_ID_CHECK_ALIPAY  = 0;
	private final static int DIALOG_ID_ASK_DOWNLOAD_ALIPAY 	= 1;
	private final static int DIALOG_ID_DOWNLOAD			= 2;
    private final static int DIALOG_ID_WAIT_ORDER           = 10;
    private final static int DIALOG_ID_GUIDE_TO_BIND_NO_REG = 11;
    
    /**
     * Endpoint and JSON keys used by getAlipayURL to build the update request.
     */
    public final static String server_url = "https://msp.alipay.com/x.htm";
	public final static String action = "action";
	public final static String actionUpdate= "update";
	public final static String actdata = "data";
	public final static String platform= "platform";
	public final static String VERSION= "version";
	public final static String partner= "partner";
	
    private ServiceConnection m_AlixPayConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
	        Log.i(TAG, "onServiceConnected IN");

			synchronized (LOCK) {
				// Converts the raw binder into the remote interface, then notify wakes a payment
				// thread blocked in LOCK.wait; notify must run while holding LOCK.
				m_AlixPay = IAlixPay.Stub.asInterface(service);
				LOCK.notify();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
	        Log.i(TAG, "onServiceDisconnected IN");

			m_AlixPay = null;
		}
	};
	
	/**
	 * Registered with the remote service for the length of one Pay call, so the service can ask
	 * the host to launch its activities.
	 */
	private IRemoteServiceCallback m_AlipayCallback = new IRemoteServiceCallback.Stub() {
		public void startActivity(String packageName, String className,
				int iCallingPid, Bundle bundle) throws RemoteException {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
	        Log.i(TAG, "m_AlipayCallback, startActivity, packageName=" + packageName + ", className=" + className + ", iCallingPid=" + iCallingPid);

	        // A null bundle is replaced so that CallingPid can always be attached.
	        if (bundle == null) {
	        	bundle = new Bundle();
	        } 

	        try {
	        	bundle.putInt("CallingPid", iCallingPid);
	        	intent.putExtras(bundle);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }

	        // Builds an explicit component from the package and class names the service sends, and
	        // starts it from the host activity.
	        intent.setClassName(packageName, className);
	        JJLine.instance.startActivity(intent);
	        
		}

		public boolean isHideLoadingScreen() throws RemoteException {
			return false;
		}

		// Left empty; the payment result is read from Pay's return value instead.
		public void payEnd(boolean isSuccess, String result) throws RemoteException {
		}
	};

    /**
     * checkAlipay runs before g_instance is published, and it may show dialogs and start a thread.
     */
    public AlipayViewController(Activity a_activity )
    {
        super( a_activity );

        m_bAlipayOK = checkAlipay();
        g_instance = this;
    }
    
    /**
     * Each case builds a dialog only when its slot is null, so repeated calls do not stack
     * dialogs. Because three ids share m_ProgressDialog, a request made while one is showing is
     * ignored and the first message stays. Worker threads reach this method through
     * JJLine.mHandler.
     */
    protected void askCreateDialog( int a_nId )
    {
        switch( a_nId )
        {
    	case DIALOG_ID_CHECK_ALIPAY:
    		if (m_ProgressDialog == null) {
       		m_ProgressDialog = new CommonProgressDialog( JJLine.instance );
    		m_ProgressDialog.setMessage( "正在检查支付宝状态，请稍候..." );
    		m_ProgressDialog.setCancelable(false);
    		m_ProgressDialog.show();
    		}
    		break;
    	case DIALOG_ID_ASK_DOWNLOAD_ALIPAY:
    		if (m_AskDownload == null) {
       		m_AskDownload = new CommonAlertDialog( JJLine.instance );
    		m_AskDownload.setTitle( "提示" );
    		m_AskDownload.setMessage( "支付宝功能需下载支付宝插件，请确认是否下载？" );
    		m_AskDownload.setButton1( "确认", new CommonAlertDialog.CommonAlertDialogBtnClickListener() {
				
				public void onClick() {
					// The prompt is closed first; the download then runs on a new thread, with the
					// progress dialog created and removed by posts to the main handler.
					askDestroyDialog(DIALOG_ID_ASK_DOWNLOAD_ALIPAY);
					
					new Thread(new Runnable() {
						public void run() {
			                JJLine.mHandler.post(new Runnable() {
				                public void run() {
				                	askCreateDialog(DIALOG_ID_DOWNLOAD);
				                }
			                });
							
							File cacheDir =	JJLine.instance.getCacheDir();
							// Fixed path, so each download overwrites the same alipay.apk in the
							// app cache.
							String cachePath = cacheDir.getAbsolutePath() + "/alipay.apk";			
							boolean ret = urlDownloadToFile(m_AlipayDownloadUrl, cachePath);
							
			                JJLine.mHandler.post(new Runnable() {
				                public void run() {
                                    askDestroyDialog(DIALOG_ID_DOWNLOAD);
				                }
			                });							

							if (ret) {
								try {
									// Mode 644 makes the file readable by other processes, so the
									// package installer can open it from the app's private cache
									// directory.
									String command = "chmod 644 " + cachePath;
									Runtime runtime = Runtime.getRuntime();
									runtime.exec(command);
								} catch (IOException e) {
									e.printStackTrace();
								}
								
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(Uri.parse("file://" + cachePath), "application/vnd.android.package-archive");
								Activity activity = JJLine.instance;
								if( activity != null )
								{
					                Log.i(TAG, "DIALOG_ID_ASK_DOWNLOAD_ALIPAY IN, start activity");

									activity.startActivity(intent);
								}
							}
						}
					}).start();
				}
			} );
    		m_AskDownload.setButton2( "", new CommonAlertDialog.CommonAlertDialogBtnClickListener() {
				
				public void onClick() {
					askDestroyDialog(DIALOG_ID_ASK_DOWNLOAD_ALIPAY);
				}
			} );
    		m_AskDownload.show();
    		}
    		break;
    	case DIALOG_ID_DOWNLOAD:
    		if (m_ProgressDialog == null) {
       		m_ProgressDialog = new CommonProgressDialog( JJLine.instance );
    		m_ProgressDialog.setMessage( "正在下载支付宝，请稍候..." );
            m_ProgressDialog.show();
    		}
    		break;
    	case DIALOG_ID_WAIT_ORDER:
    		if (m_ProgressDialog == null) {
       		m_ProgressDialog = new CommonProgressDialog( JJLine.instance );
    		m_ProgressDialog.setMessage( "正在生成订单，请稍候..." );
            m_ProgressDialog.show();
    		}
    		break;
        }
    }
    
	/**
	 * Dismissing also nulls the field, so the next askCreateDialog builds a fresh dialog. Any of
	 * the three progress ids closes whichever progress dialog is showing.
	 */
	protected void askDestroyDialog(int a_nId) {
		switch( a_nId )
        {
    	case DIALOG_ID_CHECK_ALIPAY:
    	case DIALOG_ID_DOWNLOAD:
    	case DIALOG_ID_WAIT_ORDER:
            if( this.m_ProgressDialog != null )
            {
                this.m_ProgressDialog.dismiss();
                this.m_ProgressDialog = null;
            }
            break;
    
        case DIALOG_ID_GUIDE_TO_BIND_NO_REG: {
            if( this.m_toRegisterDialog != null ){
                this.m_toRegisterDialog.dismiss();
                this.m_toRegisterDialog = null;
            }
        }
            break;
    	case DIALOG_ID_ASK_DOWNLOAD_ALIPAY: {
            if( this.m_AskDownload != null )
            {
                this.m_AskDownload.dismiss();
                this.m_AskDownload = null;
            }
        }
            break;
        }
	}
	
    public  void pay(int amount) {
    }

    /**
     * Maps only five exact amounts to fixed ids, so 3000 returns 38; any other amount, including 0
     * or a negative one, returns -1.
     */
    private int getEcaschemeId(int amount)
    {
    	int id = -1;
    	switch(amount)
    	{
    	case 1000:
    		id = 0;
    		break;
    	case 3000:
    		id = 38;
    		break;
    	case 10000:
    		id = 39;
    		break;
    	case 30000:
    		id = 40;
    		break;
    	case 50000:
    		id = 41;
    		break;
    	}
    	return  id;
    }
    
    /**
     * Returns the installed state at once, and the URL lookup and download offer run afterwards.
     * The constructor therefore records false even if the plugin is installed later.
     */
    private boolean checkAlipay() {
        Log.i(TAG, "test check alipay");

    	boolean bExist = checkAlipayExist();
    	if( !bExist )
    	{
            askCreateDialog(DIALOG_ID_CHECK_ALIPAY);
    		new Thread( new Runnable() {
				
				public void run() {
					m_AlipayDownloadUrl = getAlipayURL();
		            askDestroyDialog(DIALOG_ID_CHECK_ALIPAY);

					Log.i(TAG, "getAlipayURL run, url=" + m_AlipayDownloadUrl);

					// A null URL covers a network failure, a JSON failure, and a reply whose
					// needUpdate is not "true".
					if( m_AlipayDownloadUrl != null )
					{
				    	JJLine.mHandler.post(new Runnable() {
		
				            public void run() {
				                askCreateDialog(DIALOG_ID_ASK_DOWNLOAD_ALIPAY);
				            }
				        });
					}else{
				    	JJLine.mHandler.post(new Runnable() {
		
				            public void run() {
				                JJLine.prompt( JJLine.instance, "检查支付宝状态失败，请稍后重试！" );
				            }
				        });					
					}
				}
			} ).start();

    	}
    	return bExist;
    }
    
    private boolean checkAlipayExist() {
    	boolean bRet = false;
    	
    	// Walks every installed package and compares names case-insensitively, stopping at the
    	// first match.
    	List<PackageInfo>pkgList  =  JJLine.instance.getPackageManager().getInstalledPackages(0);         
        for (int i = 0; i < pkgList.size(); i++)  
        {           
            PackageInfo pI = pkgList.get(i);
            if (pI.packageName.equalsIgnoreCase("com.alipay.android.app"))
            {  
            	bRet = true;
            	break;
            }
        }
        
        Log.i(TAG, "checkAlipayExist OUT, bRet=" + bRet);
        
    	return bRet;
    }
    
    /**
     * Sends {"action":"update","data":{"platform":"android","version":"0","partner":""}}. A
     * missing needUpdate or updateUrl key throws JSONException, which is caught, and null is
     * returned.
     */
    private String getAlipayURL()
    {
    	String url = null;
    	try {
	    	JSONObject req = new JSONObject();
	    	req.put(action, actionUpdate);
	    	
			JSONObject data = new JSONObject();
			data.put( platform,  "android");
			data.put( VERSION,  "0");
			data.put( partner,  "");
			req.put( actdata, data);
			
			JSONObject objResp = sendRequest(req.toString());
			if (objResp != null) {
				if ( true == objResp.getString("needUpdate").equalsIgnoreCase("true")) {
					url = objResp.getString( "updateUrl" );
				}
			}

		} catch (JSONException e) {
	        Log.e(TAG, "getAlipayURL ERROR, msg=" + e.getMessage());

			e.printStackTrace();
		}
    	
    	return url;
    }
	/**
	 * Any exception while sending or parsing is swallowed, so callers only ever see a parsed
	 * object or null.
	 */
	private JSONObject sendRequest(String content) 
	{
        Log.i(TAG, "sendRequest IN, content=" + content);
		JSONObject jsonResponse = null;
		try 
		{
			String response = SendAndWaitResponse(content, server_url);
			jsonResponse = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if ( jsonResponse != null ) {
            Log.i(TAG, "sendRequest,  jsonResponse=" + jsonResponse.toString() );
		}
		return jsonResponse;
	}
	
	/**
	 * Posts a single form field, requestData, holding the JSON text URL-encoded as UTF-8. Connect
	 * and read timeouts are 15 seconds each. Returns the response body, or null after an
	 * IOException.
	 */
	private String SendAndWaitResponse(String strReqData, String strUrl) {
		String strResponse = null;
		ArrayList<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
		paramsList.add(new BasicNameValuePair("requestData",strReqData));
		HttpURLConnection httpConnect = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList, "utf-8");
			
            URL url = new URL(strUrl);
            httpConnect = (HttpURLConnection)url.openConnection();
            httpConnect.setConnectTimeout(15000);
            httpConnect.setReadTimeout(15000);
            httpConnect.setDoOutput(true);
            httpConnect.addRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=utf-8");

            httpConnect.connect();
            OutputStream os = httpConnect.getOutputStream();
            
            entity.writeTo(os);
            os.flush();
            
            InputStream content = httpConnect.getInputStream();
            strResponse = JJLine.convertStreamToString(content);
            Log.i(TAG, "SendAndWaitResponse, strResponse=" + strResponse );
		} catch (IOException e) {
            Log.e(TAG, "SendAndWaitResponse ERROR, msg=" + e.getMessage());
			e.printStackTrace();
		}finally{
		    httpConnect.disconnect();
		}
		return strResponse;
	}
	
	/**
	 * Returns false without touching the network when the URL is null, and returns true only after
	 * the whole stream has been copied and both streams closed without an IOException.
	 */
	private boolean urlDownloadToFile(String strurl, String filepath) {
		boolean bRet = false;
		
        Log.i(TAG, "urlDownloadToFile IN, strurl=" + strurl);

        if( strurl != null )
        {
			HttpURLConnection conn = null;
			FileOutputStream fos = null;
			try {
		        URL url = new URL(strurl);
		        conn = (HttpURLConnection)url.openConnection();
		        conn.setConnectTimeout(15000);
		        conn.setReadTimeout(15000);
		        conn.setDoInput(true);
		        conn.connect();
		        InputStream is = conn.getInputStream();
		        
		        File file = new File(filepath);
		        // createNewFile does nothing when the file already exists; opening the
		        // FileOutputStream then truncates it before the copy.
		        file.createNewFile();
		        
	            fos = new FileOutputStream(file);
	            byte[] temp = new byte[1024];
	             
	            int count = 0;
	            // Copies in 1024-byte chunks until read reports no more bytes.
	            while ((count = is.read(temp)) > 0) {
	               fos.write(temp, 0, count);
	            }
	             
	            fos.close();
	            is.close();
	            
	            bRet = true;
			} catch (IOException e) {
                Log.e(TAG, "urlDownloadToFile ERROR, msg=" + e.getMessage());
				e.printStackTrace();
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			} finally {
				// 断开连接, 同时关闭网络流
				if (conn != null) {
					conn.disconnect();
				}
			}
        }

        Log.i(TAG, "urlDownloadToFile OUT, bRet=" + bRet);
		return bRet;
	}

	/**
	 * Returns true as soon as a payment thread is started. It returns false when the plugin was
	 * not found at construction or a payment is already running. The outcome is reported later as
	 * a prompt.
	 */
	public boolean callAlipay( String param ) 
	{ 
		boolean bRet = false;
		if (!m_bAlipayOK) 
		{
            Log.e(TAG, "pay OUT, alipay not detect");
            JJLine.prompt( JJLine.instance, "支付宝未安装，无法支付！" );
		}else{
            Log.i(TAG, "callAlipay IN, param=" + param + ", m_bPaying="+m_bPaying);
        	if( !m_bPaying )
        	{
        		m_bPaying = true;
        		
            	// Binds only when no binder is held. The finally block below unbinds and clears
            	// it, so each payment binds again.
            	if (m_AlixPay == null) 
            	{
            		// 指明支付宝的包名, 隐式的服务 Intent 不被接受
            		m_bBindFailed = !JJLine.instance.bindService( new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"), m_AlixPayConnection ,Context.BIND_AUTO_CREATE);
            	}
            	
            	new Thread(new Runnable() {
    				public void run() {
    			    	try {        		
    			    		Log.i(TAG, "callAlipay RUN IN");
    			    		m_strRet = null;
    			    		// Checking m_AlixPay while holding LOCK means a connection that
    			    		// arrived before this point skips the wait, and no notify is lost.
    			    		// Otherwise the thread waits at most BIND_TIMEOUT (15000 ms).
    			    		synchronized (LOCK) {
    							// 绑定失败时服务不会连接; 连接超时也不再等待, 支付按失败提示
    							if (m_AlixPay == null && !m_bBindFailed) {
    								LOCK.wait(BIND_TIMEOUT);
    							}
    						}
    			    		
        					m_AlixPay.registerCallback(m_AlipayCallback);
        					m_strRet = m_AlixPay.Pay(param);   					
        					Log.i(TAG, "After Pay: " + m_strRet );
        				} catch (Exception e) {
        					Log.e(TAG, "callAlipay, run, msg=" + e.getMessage());
        					e.printStackTrace();
    					} finally {
    	        			// Cleared first, so a later payment can start even if unregistering or
    	        			// unbinding throws.
    	        			m_bPaying = false;
        					// 解注册回调并解绑服务
                			try {
            					m_AlixPay.unregisterCallback(m_AlipayCallback);
            					JJLine.instance.unbindService(m_AlixPayConnection);
		        			} catch (Exception e) {
		        				Log.e(TAG, "callAlipay, unregisterCallback ERROR, msg=" + e.getMessage());
			                    e.printStackTrace();
			                }
			                // 已解绑, 下次支付重新绑定服务
			                m_AlixPay = null;
        					
        				    JJLine.mHandler.post(new Runnable() {

        				        public void run() 
        				        {
	        				        int nCode =0;
	        				    	// Takes the text between "resultStatus={" (14 characters) and
	        				    	// "};memo=". For example, "resultStatus={6001};memo={...}"
	        				    	// yields 6001. If m_strRet is null or that text is not a
	        				    	// number, the exception leaves nCode at 0, which gives the
	        				    	// generic failure prompt.
	        				    	String tradeStatus = "resultStatus={";
	        				    	
                                    try 
	        				    	{
		        				        int imemoStart = m_strRet.indexOf(tradeStatus);
		        				        imemoStart += tradeStatus.length();
		        				        int imemoEnd = m_strRet.indexOf("};memo=");
		        				        nCode = Integer.valueOf(m_strRet.substring(imemoStart, imemoEnd));  // 类型转换 
                                    } catch( Exception e )
                                    {
                                    	e.printStackTrace();
                                    	Log.e(TAG, "pay result: msg=" + e.getMessage());

                                    }
                                    Log.i(TAG, "pay result, m_strRet=" + m_strRet + ", nCode=" + nCode);

                                    JJLine.prompt( JJLine.instance, getPrompt(nCode) );
        				        }
        				    });
    					}
    				}
    			}).start();
            	
            	bRet = true;
        	}
		}
		
		return bRet;
	}
	
	/**
	 * 9000 replaces the text with the success message. Each listed failure code appends its own
	 * reason to the failure prefix, and any other code, including 0, appends a generic retry
	 * request. For example, 6001 gives the failure prefix plus "cancelled midway".
	 */
	private String getPrompt(int code)
	{
		String ret="亲！支付失败，";
		switch(code)
		{
		case 6001:
			ret += "中途取消支付！";
			break;
		case 9000:
			ret = "亲！恭喜您支付成功！请稍后查收！";
			break;
		case 4010:
			ret += "请重新绑定账户！";
			break;
		case 6000:
			ret += "支付宝服务正在升级，请稍后重试！";
			break;
		case 4004:
			ret += "该用户已解除绑定！";
			break;
		case 4003:
		ret += "您绑定的支付宝账号被冻结或不允许支付！";
			break;
		case 4001:
			ret += "数据格式不正确！";
			break;
		case 4006:
			ret += "订单支付失败！";
			break;
		case 4005:
			ret += "绑定失败或没有绑定！";
			break;
		default:
			ret += "请稍后重试！";
			break;
		}
		return ret;
	}
}
