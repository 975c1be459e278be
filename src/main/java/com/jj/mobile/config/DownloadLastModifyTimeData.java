/*
 * Keeps a last-modify time and a file size for each game in a single map, loaded from DOM
 * <package> elements and written back as XML by toXML. Both constructors hand a NodeList to
 * initData. The file constructor first creates the file under the app's files directory when it is
 * absent, filling it with toXML() of the empty map. Times are stored under the bare game id and
 * sizes under "size"+gameId, which is why toXML skips keys that start with "size" and writes each
 * size inside its game's package. The getters return 0 for ids that are not present.
 */
package com.jj.mobile.config;

import android.content.Context;

import com.jj.mobile.JJLine;
import com.jj.mobile.common.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DownloadLastModifyTimeData {
	
	private static final String TAG="DownloadLastModifyTimeData";
	/**
	 * Two kinds of key share this map: "5" maps to game 5's last-modify time and "size5" maps to
	 * its file size.
	 */
	private Map<String,Long> lastModifyData=null;
	File file=null;
	
	public DownloadLastModifyTimeData(NodeList nl){
		lastModifyData = new HashMap<String, Long>();
		initData(nl);
	}
	
	/**
	 * When the file is missing, the new file gets the placeholder XML and the map stays empty.
	 * When parsing fails, initData never runs, so the map also stays empty; every exception is
	 * printed, not thrown.
	 */
	public DownloadLastModifyTimeData(Context context, String fileName){
		
		try {
			lastModifyData = new HashMap<String, Long>();
			
			File file = new File(context.getFilesDir(), fileName);
			if(!file.exists()){
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(toXML().getBytes());
				fos.close();
				return;
			}
			
			InputStream is = new FileInputStream(file);
				
			try {
				DocumentBuilder db;
				db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = db.parse(is);   
				Element root = doc.getDocumentElement();
				NodeList nodeList = root.getChildNodes();
				initData(nodeList);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only direct children named "package" are read. A package holding game_id 5, last_modify_time
	 * 1200 and a size tag of 300 (the tag name is "size" followed by JJLine.gameid) stores
	 * "5"→1200 and "size5"→300. A package without a size tag stores size 0. A number that fails to
	 * parse is caught by the inner catch, which drops that package and goes on with the next one.
	 */
	private void initData(NodeList nl) {
		try {
			if( nl != null ){
				for( int j =0; j < nl.getLength(); j++){
					Node node = nl.item(j);
					try {
					String strNodeName = node.getNodeName();
					if(strNodeName!=null && strNodeName.length()>0 && strNodeName.equals("package")){
						NodeList tempNl = node.getChildNodes();
						int gameId = -1;
						long lastModifyTime = -1;
						long fileSize = 0;
						for(int i=0;i<tempNl.getLength();i++){
							Node tempNode = tempNl.item(i);
							String tempNodeName = tempNode.getNodeName();
							if("last_modify_time".equals(tempNodeName)){
								lastModifyTime = Long.parseLong(XMLUtil.getTextContent(tempNode));
							}
							
							if("game_id".equals(tempNodeName)){
								gameId = Integer.parseInt(XMLUtil.getTextContent(tempNode));
							}
							
							if(("size"+JJLine.gameid).equals(tempNodeName)){
								fileSize = Long.parseLong(XMLUtil.getTextContent(tempNode));
							}
						}
						
						// The value -1 marks a field that was not found, so a package needs both a
						// game id and a time to be kept. The placeholder package written for an
						// empty map (id 0, time 0) does pass this test and is stored as "0".
						if(gameId!=-1 && lastModifyTime!=-1){
							lastModifyData.put(Integer.toString(gameId), lastModifyTime);
							lastModifyData.put("size"+gameId, fileSize);
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty map gives a single placeholder package with id, time and size all set to 0.
	 * Otherwise one package is written for each time key, in HashMap order. A size key with no
	 * matching time key is never written.
	 */
	public String toXML(){
		String xmlString = "<resume>";
		
		Object[] oArray = lastModifyData.keySet().toArray();
		
		if( oArray.length==0 ){
			xmlString += "<package>";
			xmlString += "<game_id>";
			xmlString += 0;
			xmlString += "</game_id>";
			xmlString += "<last_modify_time>";
			xmlString += 0;
			xmlString += "</last_modify_time>";
			xmlString += "<size"+JJLine.gameid+">";
			xmlString += 0;
			xmlString += "</size"+JJLine.gameid+">";
			xmlString += "</package>";
		}else{
			for(int i=0;i<lastModifyData.keySet().toArray().length;i++){
				String gameId = (String) oArray[i];
				// size 键随其游戏的 package 写出
				if(gameId.startsWith("size")){
					continue;
				}
				xmlString += "<package>";
				xmlString += "<game_id>";
				xmlString += gameId;
				xmlString += "</game_id>";
				xmlString += "<last_modify_time>";
					xmlString += lastModifyData.get(gameId);
				xmlString += "</last_modify_time>";
				xmlString += "<size"+JJLine.gameid+">";
				xmlString += lastModifyData.get("size"+gameId);
				xmlString += "</size"+JJLine.gameid+">";
				xmlString += "</package>";
			}
		}
		
		xmlString += "</resume>";
		
		return xmlString;
	}
	
	public long getLastModifyTime( String gameId){
		// An absent id gives 0 instead of unboxing null.
		return lastModifyData.get(gameId)==null?0:lastModifyData.get(gameId);
	}
	
	public void setLastModifyTime(String gameId, long lastModifyTime){
		// The id "0", the same id that toXML writes in its empty-map placeholder, is never stored
		// through this setter.
		if( !"0".equals(gameId) ){
			lastModifyData.put(gameId, lastModifyTime);
		}
	}
	
	public long getFileSize( String gameId ){
		return lastModifyData.get("size"+gameId)==null?0:lastModifyData.get("size"+gameId);
	}
	
	/**
	 * The size comes first in the argument list. Unlike setLastModifyTime, there is no check for
	 * the id "0".
	 */
	public void setFileSize( long fileSize, String gameId ){
		lastModifyData.put("size"+gameId, fileSize);
	}
}
