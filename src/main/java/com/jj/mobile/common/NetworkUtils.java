package com.jj.mobile.common;

public class NetworkUtils {

	/**
	 * The URL's last path segment without its query, e.g. http://host/a/game.apk?v=2 gives
	 * game.apk.
	 */
	public static String getFileNameFromUrl(String url) {
		int query = url.indexOf('?');
		String path = query < 0 ? url : url.substring(0, query);
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
