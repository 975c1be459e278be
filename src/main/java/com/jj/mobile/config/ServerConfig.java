/*
 * Holds server hosts, ports and URLs in a singleton that init fills from server_config.xml. That
 * file is the stored copy in the app's files directory when one exists, otherwise the bundled copy
 * under assets/config. saveConfigFile replaces the stored copy, and the next init reads it. init
 * copies each known child of the root element into a field, builds ServerFilter rules from
 * server_filter elements and a host→port map from server_list. filterServerIP then picks filter
 * hosts by field and regex. A stored file whose last_update is below VERSION is deleted, and init
 * runs again on the bundled copy.
 */
package com.jj.mobile.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.jj.mobile.common.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ServerConfig {

	private static final String FILE_NAME = "server_config.xml";
	/**
	 * The lowest last_update value a stored file may have; a stored file with a lower value is
	 * discarded in init.
	 */
	private static final int VERSION = 3;
	
	private long lastUpdateTime;
	private String serverDomain;
	private int serverDomainPort;
	private String serverIP;
	private int serverIPPort;
	private String httpDomain;
	/**软件包更新检查路径*/
	private String autoUpdateURL;
	private String growDictURL;
	private String wareDictURL;
	private String matchConfigURL;
	private String shuoshuoURL;
	private String myjjURL;
	
	private String imgHost;
	private String hallUrl;
	
	private String hallsetUrl; //大厅设置
	
	private String analyticsUrl;

	/**
	 * Kept in the order that server_list lists them, because this is a LinkedHashMap.
	 */
	private Map<String, Integer> servers;
	
	/**
	 * One routing rule. It applies when its field equals the requested field and its regex is
	 * found in the input, and it supplies one IP host/port and one domain host/port.
	 */
	class ServerFilter{
		private String field;
		private String regex;
		private String ipHost;
		private int ipPort;
		private String domainHost;
		private int domainPort;

		public String getField() {
			return field;
		}

		public void setField(String field) {
			this.field = field;
		}

		public String getRegex() {
			return regex;
		}

		public void setRegex(String regex) {
			this.regex = regex;
		}

		public String getIpHost() {
			return ipHost;
		}

		public void setIpHost(String ipHost) {
			this.ipHost = ipHost;
		}

		public int getIpPort() {
			return ipPort;
		}

		public void setIpPort(int ipPort) {
			this.ipPort = ipPort;
		}

		public String getDomainHost() {
			return domainHost;
		}

		public void setDomainHost(String domainHost) {
			this.domainHost = domainHost;
		}

		public int getDomainPort() {
			return domainPort;
		}

		public void setDomainPort(int domainPort) {
			this.domainPort = domainPort;
		}
	}
	
	private List<ServerFilter> serverFilters;
	
	// 单例模式
	private static ServerConfig instance;
	// 获得实例
	public static ServerConfig getInstance() {
		// The instance is created on the first call; the getters return unset values until init
		// has run.
		if( instance == null )
			instance = new ServerConfig();
		return instance;
	}
	// 私有化构造函数
	private ServerConfig() {
		servers=new LinkedHashMap<String, Integer>();
	}	
	
	/**
	 * find() matches anywhere in the input, not the whole string. For a filter with field "user",
	 * regex "^1", server "ipHost:8000" and domain "dHost:8001", calling filterServerIP("user",
	 * "123") gives {ipHost=8000, dHost=8001}. A later matching filter with the same host replaces
	 * the port but keeps the position. Before init has run, the result is an empty map.
	 */
	public Map<String, Integer> filterServerIP(String field,String input){
		Map<String, Integer> ret=new LinkedHashMap<String, Integer>();
		if(serverFilters==null) {
			return ret;
		}
		Iterator<ServerFilter> it = serverFilters.iterator();
		while(it.hasNext()){
			ServerFilter sf = it.next();
			if(field.equals(sf.getField())){
				Pattern p = Pattern.compile(sf.getRegex());
				Matcher m = p.matcher(input);
				if(m.find()){
					ret.put(sf.getIpHost(), sf.getIpPort());
					ret.put(sf.getDomainHost(),sf.getDomainPort());
				}
			}
		}
		return ret;
	}

	// 取得最后更新配置的软件版本
	public long getLastUpdateTime(){
		return this.lastUpdateTime;
	}	
	
	public String getServerDomain(){
		return this.serverDomain;
	}
	
	public int getServerDomainPort(){
		return this.serverDomainPort;
	}
	
	 public String getServerIP(){
		return this.serverIP;
	}
	
	public int getServerIPPort(){
		return this.serverIPPort;
	}
	
	 public String getHttpDomain(){
		 return this.httpDomain;
	 }
	 
	 public String getAutoUpdateURL(){
		 return "http://"+this.httpDomain+"/"+this.autoUpdateURL;
	 }
	 
	 public String getGrowDictURL(){
		 return "http://"+this.httpDomain+"/"+this.growDictURL;
	 }
	 
	 public String getWareDictURL(){
		 return "http://"+this.httpDomain+"/"+this.wareDictURL;
	 }

	 public String getMatchConfigURL(){
		 return "http://"+this.httpDomain+"/"+this.matchConfigURL;
	 }
	 
	 
	public String getShuoShuoURL() {
		return shuoshuoURL;
	}

	public String getMyJJURL() {
		return myjjURL;
	}

	/**
	 * Returns the same map object that init clears and refills, not a copy.
	 */
	public Map<String, Integer> getServers() {
		return this.servers;
	}
	
	 public String getImgHost(){
		 return this.imgHost;
	 }
	 /**
	  * 大厅地址
	 */
	public String getHallUrl(){
		 return this.hallUrl;
	 }
	/**
	 * 大厅设置地址
	 */
	  public String getHallSetUrl(){
		  return this.hallsetUrl;
	  }
	
	public String getAnalyticsUrl() {
		return analyticsUrl;
	}
	
	/**
	 * The old file is deleted before the new one is written, so when a write fails no stored copy
	 * remains and init falls back to assets. The content is encoded with the platform default
	 * charset.
	 */
	public void saveConfigFile( Context context, String content){
		File file = new File(context.getFilesDir(), FILE_NAME);
		
		if(file.exists())
			file.delete();
		
		FileOutputStream fos = null;
		try {
			file.createNewFile();
			
			fos = new FileOutputStream(file);
			fos.write(content.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if(fos!=null)
					fos.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			// 不完整的配置读不出来: 删除它, 改读 assets 中的配置
			file.delete();
		}
	}
	
	/**
	 * serverFilters is rebuilt on each call. The other fields, and servers when no server_list
	 * element is present, keep their earlier values when their element is missing. If the stored
	 * file can't be opened, or the bundled copy is missing, the method returns before anything is
	 * parsed.
	 */
	public void init(Context context){
		
		serverFilters = new ArrayList<ServerFilter>();
		
		File file = new File( context.getFilesDir(), FILE_NAME );
		
		InputStream is = null;
		
		if(file.exists()){
			try {
				is = new FileInputStream( file );
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}else{
			AssetManager assetManager = context.getAssets();
			try {
				is = assetManager.open("config/"+FILE_NAME);
			}catch (IOException e) {
				return;
			}
		}
		
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = db.parse(is);   
			Element root = doc.getDocumentElement();
			NodeList nodeList = root.getChildNodes();
			if(nodeList!=null){
				for(int i=0;i<nodeList.getLength();i++){
					Node n = nodeList.item(i);
					try {
					if(n.getNodeName().equals("last_update")) {
						lastUpdateTime = Long.parseLong(XMLUtil.getTextContent(n));
						// outdated stored config: drop it and reload
						if(lastUpdateTime<VERSION) {
							if(file.exists())
								file.delete();
							init(context);
							return;
						}
					}else if(n.getNodeName().equals("default_domain")){
						String domainAndPort = XMLUtil.getTextContent(n);
						// The value is split at the first colon, so "host:9000" gives "host" and
						// 9000. Without a colon, indexOf returns -1 and substring throws; the
						// per-node catch then leaves the fields unchanged.
						int p=domainAndPort.indexOf(":");
						serverDomain=domainAndPort.substring(0, p);
						serverDomainPort=Integer.parseInt(domainAndPort.substring(p+1));
					}else if(n.getNodeName().equals("default_server")){
						String ipAndPort = XMLUtil.getTextContent(n);
						int p=ipAndPort.indexOf(":");
						serverIP=ipAndPort.substring(0, p);
						serverIPPort=Integer.parseInt(ipAndPort.substring(p+1));
					}else if(n.getNodeName().equals("http_domain")){
						httpDomain=XMLUtil.getTextContent(n);
					}else if(n.getNodeName().equals("auto_update_url")){
						autoUpdateURL=XMLUtil.getTextContent(n);
					}else if(n.getNodeName().equals("grow_dict_url")){
						growDictURL=XMLUtil.getTextContent(n);
					}else if(n.getNodeName().equals("ware_dict_url")){
						wareDictURL=XMLUtil.getTextContent(n);
					}else if(n.getNodeName().equals("match_config_url")){
						matchConfigURL=XMLUtil.getTextContent(n);
					}else if(n.getNodeName().equals("shuoshuo_url")){
						shuoshuoURL=XMLUtil.getTextContent(n);
					}else if(n.getNodeName().equals("myjj_url")){
						myjjURL=XMLUtil.getTextContent(n);
					}else if(n.getNodeName().equals("img_host")){
						imgHost=XMLUtil.getTextContent(n);
					}else if(n.getNodeName().equals("hall_url")){
						hallUrl=XMLUtil.getTextContent(n);
					}else if(n.getNodeName().equals("hallset_url")){//设置地址
						hallsetUrl=XMLUtil.getTextContent(n);
					}else if(n.getNodeName().equals("analytics_url")){
						analyticsUrl=XMLUtil.getTextContent(n);
					}else if(n.getNodeName().equals("server_filter")){
						NodeList nl = n.getChildNodes();
						// A rule is added for every server_filter element, even one with missing
						// or malformed children. Each child has its own catch, so the remaining
						// children still apply, and unset parts stay null or 0.
						ServerFilter sf = new ServerFilter();
						for(int j=0;j<nl.getLength();j++){
							Node nn = nl.item(j);
							try {
								if(nn.getNodeName().equals("field"))
									sf.setField(XMLUtil.getTextContent(nn));
								else if(nn.getNodeName().equals("regex"))
									sf.setRegex(XMLUtil.getTextContent(nn));
								else if(nn.getNodeName().equals("server")){
									String str = XMLUtil.getTextContent(nn);
									int p = str.indexOf(":");
									sf.setIpHost(str.substring(0, p));
									sf.setIpPort(Integer.parseInt(str.substring(p+1)));
								}else if(nn.getNodeName().equals("domain")){
									String str = XMLUtil.getTextContent(nn);
									int p = str.indexOf(":");
									sf.setDomainHost(str.substring(0, p));
									sf.setDomainPort(Integer.parseInt(str.substring(p+1)));
								}
							} catch (Exception e) {}
						}
						serverFilters.add(sf);
					}
					else if(n.getNodeName().equals("server_list")){
						// "h1:80|h2:81" gives {h1=80, h2=81}. An entry without a port throws on
						// hostAndPort[1]; the per-node catch then keeps the entries added so far,
						// but the list is already cleared.
						servers.clear();
						String serverList = XMLUtil.getTextContent(n);
						String hosts[] = serverList.split("\\|");
						for(String host:hosts){
							String hostAndPort[]=host.split("\\:");
							servers.put(hostAndPort[0], Integer.valueOf(hostAndPort[1]));
						}
					}
					
					} catch (Exception e) {}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
