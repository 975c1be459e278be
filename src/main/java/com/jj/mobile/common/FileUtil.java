/*
 * Reads, writes, appends and deletes small text files, mostly under the app's private files
 * directory, and falls back to bundled assets when reading. Paths are built by joining a directory
 * string and a file name with no separator added, so directory arguments are expected to end in a
 * slash. Most errors are printed and swallowed, so callers see failure only as empty or null
 * results. The card record helpers share the static CARD_RECORD file, created lazily by recordCard
 * and reset by delCardRecordFile.
 */
package com.jj.mobile.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil
{
	private static final String TAG = "FileUtil";

	public static File CARD_RECORD = null;
		
	private static boolean IS_RECORD = true;
	
	/**
	 * Splits a slash path into directory and last segment. Example: "/a/b/c.txt" splits into "",
	 * "a", "b", "c.txt"; empty pieces are skipped, giving ret[0] "/a/b" and ret[1] "c.txt". A bare
	 * "c.txt" leaves ret[0] null, and because split drops trailing empty strings, "a/b/" gives
	 * "/a" and "b". Null input returns two nulls.
	 */
	public static String[] parsePath(String full) {
		String[] ret = new String[2];
		if (full != null) {
			String[] split = full.split("/");
			if (split != null && split.length >= 1) {
				for (int i=0; i<split.length - 1; i++) {
					String s = split[i];
					if (s.length() > 0) {
						if (ret[0] == null) {
							ret[0] = "/"+s;
						} else {
							ret[0] += "/"+s;
						}
					}
				}
				ret[1] = split[split.length-1];
			}
		}
		
		return ret;
	}
	
	/**
	 * Overwrites the file with the string's bytes in the platform default charset;
	 * FileOutputStream creates the file if absent. Null arguments do nothing, and IOExceptions
	 * reach the caller.
	 */
	public static void writeToFile(File file, String content) throws IOException {
		if (file != null && content != null) {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(content.getBytes());
			fos.close();
		}
	}
	
	/**
	 * 将字符串写入文件中
	 * @param path - e.g 1/2/3/
	 * @param fileName - 文件名
	 * @param content - 字符串
	 */
	public static void writeToFile(Context context, String path, String fileName, String content) {
		if (content != null && fileName != null && context != null) {
			if (path == null) {
				path = "";
			}
			// The directory is created first so createNewFile below has an existing parent.
			File dir = new File(context.getFilesDir(), path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(context.getFilesDir(), path+fileName);
			// Deleting and recreating makes this a full replace, unlike addToFile.
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(content.getBytes());
				fos.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
	
	
	public static void addToFile(Context context, String path, String fileName, String content) {
		if (content != null && fileName != null && context != null) {
			if (path == null) {
				path = "";
			}
			File dir = new File(context.getFilesDir(), path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(context.getFilesDir(), path+fileName);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				// Append mode keeps existing content, so repeated calls concatenate strings with
				// no separator added.
				FileOutputStream fos = new FileOutputStream(file, true);
				fos.write(content.getBytes());
				fos.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * @param file
	 * @return 文件内容, 出错时返回空字符串
	 */
	public static String readFromFile(File file) {
		String s = "";
		InputStream is = null;
		try {
			ByteBuffer bb = new ByteBuffer();
			byte[] bytes = new byte[1024];
			is = new FileInputStream(file);
			int len = -1;
			// The loop stops when read returns 0 or -1. Any exception, including one from a null
			// file, is swallowed and leaves s as the empty string.
			while ((len = is.read(bytes)) > 0) {
				bb.addBytes(bytes, 0, len);
			}
			s = bb.toString();
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return s;
	}
	
	
	/**
	 * 
	 * @param is
	 * @return 流中的内容, 出错时返回空字符串
	 */
	public static String readFromStream(InputStream is)
	{
		String s = "";
		try {
			ByteBuffer bb = new ByteBuffer();
			byte[] bytes = new byte[1024];
			int len = -1;
			// A null stream throws inside the try and yields an empty string; the stream is not
			// closed here, so the caller owns it.
			while ((len = is.read(bytes)) > 0) {
				bb.addBytes(bytes, 0, len);
			}
			s = bb.toString();
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * 从assets或file目录下读文件中的内容. 
	 * file目录优先读取
	 * @param a_Ctx
	 * @param a_FileName
	 * @return 返回读取到的字符串
	 */
	public static String getFileContent(Context a_Ctx, String a_FileName, String a_WebVer) {
		// The version string is prefixed directly, so "v1/" and "a.js" look up "v1/a.js".
		return getFileContent(a_Ctx, a_WebVer + a_FileName); 
	}
	
	/**
	 * 从assets或file目录下读文件中的内容. 
	 * file目录优先读取
	 * @param a_Ctx
	 * @param a_FileName
	 * @return 返回读取到的字符串
	 */
	public static String getFileContent(Context a_Ctx, String a_FileName) {
		// The files directory wins over assets. Null means the file could not be opened or closed; a
		// read error after opening yields "" from readFromStream instead.
		String strContent = null;
		InputStream fis = null;
		File file = new File(a_Ctx.getFilesDir(), a_FileName);
		if (file.exists()) {	
			try {
				fis = new FileInputStream(file);
				strContent = FileUtil.readFromStream(fis);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			AssetManager assetManager = a_Ctx.getAssets();
			try {
				fis = assetManager.open(a_FileName);
				strContent = FileUtil.readFromStream(fis);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			
		}

		return strContent;
	}
	
	/**
	 * 判断文件在 getFilesDir或assets中是否存在
	 */
	public static boolean isFileExist(Context a_Ctx, String a_FileName) {
		boolean bExist = false;
		// Assets are probed by opening them: a successful open counts as existing, and the
		// IOException for a missing asset is printed with the result left false.
		File file = new File(a_Ctx.getFilesDir(), a_FileName);
		if (file.exists()) {			
			bExist = true;
		} else {
			AssetManager assetManager = a_Ctx.getAssets();
			try {
				InputStream fis = assetManager.open(a_FileName);
				bExist = true;
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bExist;
	}
	
	/**
	 * 
	 * 功能描述:在/data/data/包名/files/ 下删除指定目录下指定的文件, 目录不存在时会先创建
	 * 
	 * @param path
	 *            指定的目录
	 * @param a_strFileName
	 *            指定的文件
	 */
	public static void delFile(Context context, String path, String a_strFileName) {
		if (path != null && a_strFileName != null && context != null) {
			File dir = new File(context.getFilesDir(), path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Same join as writeToFile, so path must end with a separator, e.g. "1/2/" plus
			// "a.txt".
			File file = new File(context.getFilesDir(), path+a_strFileName);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * 创建记录名片文件
	 */
	private static void createCardRecordFile(Context context) {
		if (IS_RECORD) {
			// Creates an empty file only when missing, so existing records survive; a failed
			// create is only printed, leaving CARD_RECORD pointing at a file that may not exist.
			CARD_RECORD = new File(context.getFilesDir(), "record_card.txt");
			if (!CARD_RECORD.exists())
			{
				try
				{
					CARD_RECORD.createNewFile();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}	
	}
	

	/**
	 * 删除名片文件
	 */
	public static void delCardRecordFile(Context context) {

		// Leaves CARD_RECORD non-null, so recordCard will not call createCardRecordFile again; its
		// write recreates the file through FileOutputStream.
		CARD_RECORD = new File(context.getFilesDir(), "record_card.txt");
		if (CARD_RECORD.exists()) {
			CARD_RECORD.delete();
		}
	}
	
	
	/**
	 * 记录名片
	 */
	public static void recordCard(String content, Context a_Ctx) {
		// writeToFile opens without append, so each call replaces the file's content with this one
		// line.
		if (CARD_RECORD == null) {
			createCardRecordFile(a_Ctx);
		}
		
		try
		{
			FileUtil.writeToFile(CARD_RECORD, content + "\n");
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	

}
