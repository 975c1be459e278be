/*
 * Runs on its own thread to ask an update server whether a newer build of the app exists and to
 * refresh server settings. The constructor records the screen size with the longer side as width,
 * plus the installed versionCode; run() shows a toast on the main thread and stops when there is
 * no network, otherwise updateAll posts device details and walks the XML reply. A LastVersion
 * element goes to upgradeApp, which either hands a dialog message to JJLine.handler or switches to
 * the menu; a ServerConfig element is saved and reloaded. If no LastVersion child is found, or
 * anything throws, the native callback runs instead.
 */
package com.jj.mobile.net;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jj.mobile.JJLine;
import com.jj.mobile.common.AndroidUtil;
import com.jj.mobile.common.FileUtil;
import com.jj.mobile.common.HTTPUtil;
import com.jj.mobile.common.MD5Util;
import com.jj.mobile.common.Promoter;
import com.jj.mobile.common.XMLUtil;
import com.jj.mobile.config.ServerConfig;

import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AutoUpdate extends Thread {

	private static final String TAG = "AutoUpdate";

	/**
	 * Used for display metrics, the package manager, reading config/res.xml and saving the server
	 * config.
	 */
	private JJLine context;

	private int screenWidthPixel; // 屏幕宽度（像素）
	private int screenHeightPixel; // 屏幕高度（像素）

	/**
	 * Installed versionCode; stays 0 when the lookup fails, so any positive VersionID from the
	 * server counts as newer.
	 */
	private int currentVersion = 0;

	public AutoUpdate(JJLine _context) {
		context = _context;

		screenWidthPixel = context.getResources().getDisplayMetrics().widthPixels;
		screenHeightPixel = context.getResources().getDisplayMetrics().heightPixels;

		// Swaps so width holds the longer side, giving one value for either orientation: a
		// portrait 720x1280 is sent as screen=1280x720.
		if (screenHeightPixel > screenWidthPixel) {
			int w = screenWidthPixel;
			screenWidthPixel = screenHeightPixel;
			screenHeightPixel = w;
		}

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			currentVersion = pi.versionCode;
		} catch (Exception e) {
			currentVersion = 0;
		}

	}

	public void run() {

		// When this reports "no", the method returns without calling the native callback, unlike
		// the failure paths in updateAll.
		String network = JJLine.isNetworkConnected();
		if (network.equals("no")) {
			// Toast 只能在主线程显示
			JJLine.handler.post(new Runnable() {
				public void run() {
					Toast.makeText(JJLine.instance, "当前无网络", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		updateAll();
	}

	private void updateAll() {
		boolean isFirstSend = true;
		String reponse_content = null;

		try {

			// Query-string part of the request; carrier and net type come from the last reading
			// taken by the NetworkConnectionDetect singleton.
			StringBuffer url = new StringBuffer(ServerConfig.getInstance().getAutoUpdateURL());
			url.append("?screen=").append(screenWidthPixel).append("x").append(screenHeightPixel);
			url.append("&imei=").append(URLEncoder.encode(AndroidUtil.getIMEI(), "UTF-8"));
			url.append("&promoter=").append(Promoter.getPromoterId(context));
			url.append("&gameid=" + JJLine.gameid);
			url.append("&platform=android");
			url.append("&net=").append(NetworkConnectionDetect.getInstance().getNetType());
			url.append("&operator=").append(NetworkConnectionDetect.getInstance().getCarrier());

			// 参数
			Map<String, String> exp_params = new HashMap<String, String>();
			// Form fields sent as the POST body; free-text device values are URL-encoded before
			// being stored.
			exp_params.put("cur_ver", String.valueOf(currentVersion));
			exp_params.put("model", URLEncoder.encode(Build.MODEL, "UTF-8"));
			exp_params.put("sys_ver", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
			exp_params.put("imsi", URLEncoder.encode(AndroidUtil.getIMSI(), "UTF-8"));
			exp_params.put("iccid", URLEncoder.encode(AndroidUtil.getICCID(), "UTF-8"));
			exp_params.put("processor", URLEncoder.encode(AndroidUtil.getProcessor(), "UTF-8"));
			exp_params.put("sclu", String.valueOf(ServerConfig.getInstance().getLastUpdateTime()));
			exp_params.put("gclu", "0");
			exp_params.put("gnew", "1");
			String mobileId = AndroidUtil.getIMEI();
			// Keeps only the last 8 characters of the id; an id shorter than 8 is used whole.
			if (mobileId.length() >= 8) {
				mobileId = mobileId.substring(mobileId.length() - 8);
			}
			// Token is the MD5 of the fields joined by '%'; e.g. version 12, gameid 5 and an id
			// ending 12345678 hash "JJ_mobile_token%12%999999%android%5%12345678".
			String tokenStr = "JJ_mobile_token%" + currentVersion + "%" + 999999 + "%" + "android"
					+ "%" + JJLine.gameid + "%" + mobileId;
			exp_params.put("token", MD5Util.getMD5(tokenStr));
			exp_params.put("mac", AndroidUtil.getMacAddr());
			// hd字段用于标识资源文件是标清还是高清,0表示标清,1表示高清
			String res_xml = FileUtil.getFileContent(context, "config/res.xml");
			// hd is 1 only when the file content starts with "hd"; a missing file (null) or any
			// other content leaves 0.
			int hd = 0;
			if (res_xml != null) {
				if (res_xml.startsWith("hd")) {
					hd = 1;
				}
			}
			exp_params.put("hd", hd+"");

			// A failed post is only printed; the finally block then tries readPostURL once
			// whenever the response is null or empty, since isFirstSend is still true here.
			try {
				Log.d(TAG, "send post for app update");
				reponse_content = HTTPUtil.postURL(url.toString(), exp_params, Charset.forName("GBK"));			
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (isFirstSend && (reponse_content == null || reponse_content.length() == 0)) {
					reponse_content = HTTPUtil.readPostURL(url.toString(), exp_params, Charset.forName("GBK"));
				}
				isFirstSend = false;
			}

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Log.d("update xml:", reponse_content + "");
			// A response that is still null makes the StringReader constructor throw, which lands
			// in the outer catch and runs the native callback.
			Document document = builder.parse(new InputSource(new StringReader(reponse_content)));

			Element root = document.getDocumentElement();

			// Only direct children of the root element are examined; deeper elements are ignored
			// here.
			NodeList nodeList = root.getChildNodes();

			boolean isFindUpdate = false;
			if (nodeList != null) {
			    for (int j = 0; j < nodeList.getLength(); j++) {
				Node node = nodeList.item(j);
				if (node != null) {
				    String tempNodeName = "";
				    if (node.getNodeName() == null) {
					tempNodeName = "";
				    } else {
					tempNodeName = node.getNodeName();
				    }
				    // Each LastVersion child is handed to upgradeApp; a ServerConfig child is
				    // stored as text and then init reloads it so later getters see the new
				    // settings.
				    if ("LastVersion".equals(tempNodeName)) {
						isFindUpdate = true;
						upgradeApp(node);
				    } else if ("ServerConfig".equals(tempNodeName)) {
						ServerConfig.getInstance().saveConfigFile(context, XMLUtil.nodeToString(node));
						ServerConfig.getInstance().init(context);
				    }
				}
			    }

			    // When an update element was found, upgradeApp decides what happens next, so the
			    // callback is skipped.
			    if (!isFindUpdate) {
				// 没有新版本信息时回调原生层
				JJLine.runNativeCallback();
			    }
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.printStackTrace(System.err);
			// 请求失败或回应有误时同样回调原生层, 游戏不停在检测更新
			JJLine.runNativeCallback();
		}
	}

	/**
	 * Last occurrence of each child name wins; a non-numeric VersionID or FileSize throws out to
	 * updateAll's catch, which runs the native callback, while a bad Compulsory is caught and
	 * stays 0.
	 */
	private void upgradeApp(Node root) {
		int lastVersion = -1;
		String updateURL = null, hashCode = null, comment = null;
		int compulsory = 0;
		int fileSize = 0;

		NodeList nodeList = root.getChildNodes();
		if (nodeList != null) {
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node node = nodeList.item(j);
				if (node != null) {
					String tempNodeName = "";
					if (node.getNodeName() == null) {
						tempNodeName = "";
					} else {
						tempNodeName = node.getNodeName();
					}

					if ("VersionID".equals(tempNodeName)) {
						lastVersion = Integer.parseInt(XMLUtil.getTextContent(node));
					} else if ("FileSize".equals(tempNodeName)) {
						fileSize = Integer.parseInt(XMLUtil.getTextContent(node));
					} else if ("FileURL".equals(tempNodeName)) {
						updateURL = XMLUtil.getTextContent(node);
					} else if ("HashCode".equals(tempNodeName)) {
						hashCode = XMLUtil.getTextContent(node);
					} else if ("Comment".equals(tempNodeName)) {
						comment = XMLUtil.getTextContent(node);
					} else if ("Compulsory".equals(tempNodeName)) {
						try {
							compulsory = Integer.parseInt(XMLUtil.getTextContent(node));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}

		Log.d(TAG, "lastVersion=" + lastVersion + ", fileSize=" + fileSize + ", updateURL=" + updateURL + ", hashCode=" + hashCode + ", comment=" + comment + ", compulsory=" + compulsory);

		// Needs a strictly higher version plus both URL and hash: current 12 with VersionID 13, a
		// FileURL and a HashCode shows the dialog; VersionID 12 or no HashCode goes to the menu.
		if (lastVersion > currentVersion && hashCode != null && updateURL != null) {
			// 将更新信息发送给handler处理
			Log.d("update info:", "lastVersion:" + lastVersion + " updateURL:" + updateURL + " hashCode:" + hashCode + " fileSize:" + fileSize + " comment:" + comment + " compulsory:" + compulsory);
			// The message is handled on the handler's thread, so this worker thread never touches
			// UI directly.
			Message msg = JJLine.handler.obtainMessage(JJLine.MSG_SHOW_UPDATE_DIALOG);
			Bundle b = new Bundle();
			b.putString("update_content", comment);
			b.putString("apk_url", updateURL);
			// 下载完成后按此哈希校验更新包
			b.putString("apk_hash", hashCode);
			// Any nonzero Compulsory value, including negatives, marks the update as compulsory.
			b.putBoolean("isCompulsory", compulsory != 0);
			msg.setData(b);

			JJLine.handler.sendMessage(msg);

		} else {
			JJLine.switchToMenu();
		}
	}

}
