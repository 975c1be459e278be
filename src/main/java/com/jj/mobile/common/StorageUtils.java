package com.jj.mobile.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.jj.mobile.DownloadActivity;

import java.io.File;

public class StorageUtils {

	/** 0: the APK goes to the SD card, 1: to internal storage */
	public static int store_type = 0;

	/** The free space a download needs, in bytes */
	private static final long MIN_FREE_BYTES = 20L * 1024 * 1024;

	public static boolean isSDCardPresent() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isSdCardWrittenable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDCardStorageEnough() {
		return isEnough(Environment.getExternalStorageDirectory());
	}

	public static boolean isInternalStorageEnough() {
		return isEnough(Environment.getDataDirectory());
	}

	private static boolean isEnough(File dir) {
		return new StatFs(dir.getPath()).getAvailableBytes() >= MIN_FREE_BYTES;
	}

	/**
	 * Opens the downloaded APK with the system installer.
	 */
	public static void installAPK(Context context, String apkUrl) {
		File apk;
		if (store_type == 0) {
			apk = new File(Environment.getExternalStorageDirectory() + "/jj_files",
					NetworkUtils.getFileNameFromUrl(apkUrl));
		} else {
			// the installer runs as another user, so the private file is opened to it first
			try {
				Runtime.getRuntime().exec(DownloadActivity.args).waitFor();
			} catch (Exception e) {
				e.printStackTrace();
			}
			apk = new File(DownloadActivity.innerfilePath);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
