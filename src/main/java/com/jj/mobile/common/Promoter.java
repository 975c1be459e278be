/*
 * Reads a numeric promoter id from a bundled asset once and caches it in a static field, where -1
 * means not yet loaded. checkPromoterId compares a stored string from a second asset with the MD5
 * of the id followed by the app's version code.
 */
package com.jj.mobile.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class Promoter {
	
	private static final String TAG = "Promoter";
	
	private static int m_nPromoterId = -1;
	
	public static int getPromoterId(Context a_Ctx) {
		// If the asset cannot be opened the id stays -1 and the next call retries; a parse failure
		// caches 0, which later calls return without rereading.
		if (m_nPromoterId == -1) {
			InputStream is;
			try {
				is = a_Ctx.getAssets().open("config/promoter.xml");
				m_nPromoterId = readFromStream(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return m_nPromoterId;
	}
	
	
	
	private static int readFromStream(InputStream is) {
		int nPromoterId = 0;
		try {
			// Only one read of up to 24 bytes is parsed, after trimming; e.g. " 1234\n" gives
			// 1234.
			byte[] bytes = new byte[24];
			int nLen = is.read(bytes);
			if (nLen > 0) {
				String str = new String(bytes, 0, nLen);
				nPromoterId = Integer.parseInt(str.trim());
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nPromoterId;
	}
	
	private static String readStringFromStream(InputStream is) {
		String strPromoterId = "";
		try {
			byte[] bytes = new byte[32];
			int nLen = is.read(bytes);
			if (nLen > 0) {
				strPromoterId = new String(bytes, 0, nLen);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strPromoterId;
	}
	
	private static boolean checkPromoterId(Context a_Ctx, int a_nPromoterId) {
		boolean bRet = false;
		InputStream is;
		try {
			is = a_Ctx.getAssets().open("config/jj.xml");
			String str = readStringFromStream(is);
			if (str != null) {
				try {
					// Id 1234 with versionCode 5 hashes "12345"; the compare is exact, so the
					// asset must hold only the lowercase hex digest.
					String strPromoterId = MD5Util.getMD5(new StringBuilder()
							.append(String.valueOf(a_nPromoterId))
							.append(a_Ctx.getPackageManager().
									getPackageInfo(a_Ctx.getPackageName(), 0).versionCode)
							.toString());
					if (str.equals(strPromoterId)) {
						bRet = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}
}
