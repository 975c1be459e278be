/*
 * Gathers device identifiers, the CPU name and a combined spec code into static fields, and keeps
 * a name-to-resource-id map. init must run first; until then the getters return empty strings.
 * init reloads the IMEI and MAC an earlier run saved in statinfo.xml and reads the rest from
 * system services. Where the device gives none, it invents random values, saves the pair once and
 * hashes them into the spec code.
 */
package com.jj.mobile.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AndroidUtil {
	private static final String TAG = "AndroidUtil";
	
	private static String macAddr;
	private static String IMEI;
	private static String IMSI;
	private static String ICCID;
	private static String PHONE_NUM;
    private static String PROCESSOR = "";
    private static String SPEC_CODE = "";
    private static HashMap<String, Integer> m_mapResID = new HashMap<String, Integer>();
    
	/**
	 * Hex-formats a random long to 16 digits and joins the first 12 as six colon-separated pairs.
	 * For example, 3f09a1b2c4d5e6f7 gives 3f:09:a1:b2:c4:d5, which is 17 characters long like a
	 * real MAC.
	 */
	private static String getRandomMac() {  
		  Random r = new Random();  
		  long l = r.nextLong();  
		  String str = String.format("%016x", l);  
		  StringBuffer sb = new StringBuffer();  
		  for(int i=0; i < 6; i++) {  
		   if(i > 0)  
		    sb.append(":");  
		   sb.append(str.subSequence(i*2, i*2 + 2));  
		  }  
		  return sb.toString();  
	}  
	
	private static String getRandomIMEI()
	{
		Random r = new Random();  
		  long l = r.nextLong();  
		  String str = String.format("%016x", l);
		  // Keeps 15 of the 16 hex digits, so the made-up IMEI may hold letters a to f; init
		  // uppercases it.
		  return str.substring(0, 15);
	}
	
	public static String getMacAddr() {
		return nullToEmpty(macAddr);
	}

	public static String getIMEI() {
		return nullToEmpty(IMEI);
	}

	public static String getIMSI() {
		return nullToEmpty(IMSI);
	}

	public static String getICCID() {
		return nullToEmpty(ICCID);
	}

	public static String getPhoneNum() {
		return nullToEmpty(PHONE_NUM);
	}
	
	public static String getProcessor()
	{
		return nullToEmpty(PROCESSOR);
	}
	
	public static String getSpecCode()
	{
		return nullToEmpty(SPEC_CODE);
	}
	
	private static String nullToEmpty(String str) {
		return str != null ? str : "";
	}
	
	
	public static void setResID( String strName, int nResID){
		if( m_mapResID == null )
			m_mapResID = new HashMap<String, Integer>();
		if( m_mapResID != null )
			m_mapResID.put(strName, nResID); 
	}
	public static int getResID( String strName){
		// Returns 0 for any name never passed to setResID; a repeated setResID replaces the
		// earlier id.
		if( m_mapResID == null || !m_mapResID.containsKey(strName))
			return 0;
		return m_mapResID.get(strName);
	}
	
	public static void init( Context context ) {
		// IMEI and MAC made up at an earlier start come back from statinfo.xml
		initFromFile(context);
		// Skipped when statinfo.xml already supplied a MAC, so the value from the first run stays
		// fixed.
		if (macAddr == null) {
			try {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
				WifiInfo info = wifi.getConnectionInfo(); 	
				macAddr = info.getMacAddress();
			} catch (Exception e) {
			}
			// Any value not 17 characters long, including a failed lookup, is replaced by a random
			// address.
			if (macAddr == null || macAddr.length() != 17) {
				macAddr = getRandomMac();
			}
			macAddr = macAddr.toUpperCase();
		}
		
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (IMEI == null) {
				// Only the IMEI is kept from the file. IMSI, SIM serial and phone number are read
				// again on each init and may stay null, which the getters turn into empty strings.
				IMEI = tm.getDeviceId();
			}
			IMSI = tm.getSubscriberId();
			ICCID = tm.getSimSerialNumber();
			PHONE_NUM = tm.getLine1Number();
		}
		
		if (IMEI == null || IMEI.length() == 0 || IMEI.equals("0")) {
			IMEI = getRandomIMEI();
		}
		IMEI = IMEI.toUpperCase();
		// Writes only when the file is absent, so it must follow the fallbacks above to store the
		// final IMEI and MAC.
		saveToFile(context);
		SPEC_CODE = "JJ003_Android" + MD5Util.getMD5(IMEI) + MD5Util.getMD5(macAddr);
		
		//初始化CPU信息
		InputStream is = null;
		InputStreamReader ir = null;
		LineNumberReader input = null;
		try {
			is = new FileInputStream(new File("/proc/cpuinfo"));
			ir = new InputStreamReader(is);
			input = new LineNumberReader(ir);
			String str;
			while ((str = input.readLine()) != null) {
                // Takes the first line containing Processor, matched case-sensitively, and keeps
                // the trimmed text after its first colon. For example, Processor : ARMv7 rev 0
                // gives ARMv7 rev 0; with no match, PROCESSOR keeps its earlier value.
                if (str.indexOf("Processor") > -1) {
                	String strCPU = str.substring(str.indexOf(":") + 1, str.length());
                    PROCESSOR = strCPU.trim();
                    break;
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				if( input != null )
					input.close();
			}catch( Exception e ) {}
			try{
				if( ir != null )
					ir.close();
			}catch( Exception e ) {}
			try{
				if( is != null )
					is.close();
			}catch( Exception e ) {}
		}
	}
	
	public static int getCurVersion( Context c ) {
		int currentVersion = 0;
		try {
			// Returns 0 when the package lookup fails.
			currentVersion = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}
	
	private static final String FILE_NAME = "statinfo.xml";
	private static void initFromFile(Context c){
		String content = FileUtil.getFileContent(c, FILE_NAME);
		try{
			if (content != null) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db;
				db = dbf.newDocumentBuilder();
				Element root = db.parse(new ByteArrayInputStream(
						content.getBytes())).getDocumentElement();
				NodeList nodeList = root.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node n = nodeList.item(i);
					String strNodeName = n.getNodeName();
					// Only direct children of the root are read. Other element names are ignored,
					// and if a name repeats, the last one wins.
					if (strNodeName.equals("IMEI"))
						IMEI = XMLUtil.getTextContent(n);
					else if (strNodeName.equals("MAC"))
						macAddr = XMLUtil.getTextContent(n);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static void saveToFile( Context c ){
		if( !FileUtil.isFileExist(c, FILE_NAME) )
		{
			String xml = "<statinfo>";
			xml += "<IMEI>";
			xml += IMEI;
			xml += "</IMEI>";
			xml += "<MAC>";
			xml += macAddr;
			xml += "</MAC>";
			xml += "</statinfo>";
			FileUtil.writeToFile(c, null, FILE_NAME, xml);
		}
	}
}
