/*
 * Computes MD5 digests of a file's bytes or a string's bytes and renders them as 32 lowercase hex
 * characters through a shared lookup table; both methods return null when hashing fails.
 */
package com.jj.mobile.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {

	private final static char hexdigits[] = {
            '0', '1', '2', '3', 
            '4', '5', '6', '7', 
            '8', '9', 'a', 'b', 
            'c', 'd', 'e', 'f'};
	
	public static String getMD5(File file) {
		String value = null;
		InputStream is = null;
		MessageDigest md5 = null;
		try {

			md5 = MessageDigest.getInstance("MD5");
			is = new FileInputStream(file);

			byte[] buffer = new byte[2048];
			int length = -1;

			// Reads in 2048-byte chunks until end of stream, so the whole file never has to fit in
			// memory.
			while ((length = is.read(buffer)) != -1) {
				md5.update(buffer, 0, length);
			}

			byte[] bytes = md5.digest();
			value = byteToHexString(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return value;
	}
	
	public static String getMD5(String srcString) {
		String value = null;
        try {  
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(srcString.getBytes());  
            
            byte[] bytes = md.digest();
            value = byteToHexString(bytes);
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
        return value;
	}

	private static String byteToHexString(byte[] data) {
		// Sized for exactly 16 input bytes, the MD5 digest length. Example: byte 0xAB yields 'a'
		// from its high nibble and 'b' from its low one.
		char str[] = new char[2 * 16];
		int k = 0;
		for (byte b : data) {
			// 逻辑右移将符号位一起右移,此处与 0xf 相与后两种右移结果相同
			str[k++] = hexdigits[b >>> 4 & 0xf];
			str[k++] = hexdigits[b & 0xf];
		}
		return new String(str);
	}

}
