/*
 * Downloads an APK from the intent's "apk_url", resuming a partial file when it can, shows
 * progress in a modal dialog and passes the finished file to StorageUtils.installAPK after an
 * optional MD5 check. onCreate picks SD card storage (store_type 0) or internal storage
 * (store_type 1) and loads the saved last-modified and size data. showDownloadDialog then starts
 * checkApkSizeThread, which probes the server and starts downloadApkThread. That thread compares
 * the server's Last-Modified with the value saved in RESUME_UPDATE_DATA to decide whether to
 * resume, restart or finish, and posts DOWNLOAD or DOWNLOAD_FINISH to mHandler. getOldFile and
 * deleteUpdateAPK depend on the static fileName and innerfilePath, so they work only after
 * onCreate has set them.
 */
package com.jj.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.jj.mobile.common.MD5Util;
import com.jj.mobile.common.SignalStrength;
import com.jj.mobile.common.SignalStrength.NetWorkChangeBroadcastReceiver;
import com.jj.mobile.common.NetworkUtils;
import com.jj.mobile.common.StorageUtils;
import com.jj.mobile.config.DownloadLastModifyTimeData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载Apk Activity
 */
public class DownloadActivity extends Activity
{
	/**
	 * Message codes for mHandler: DOWNLOAD redraws the progress bar, and DOWNLOAD_FINISH verifies
	 * the file and then installs it.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final String TAG = "DownloadActivity";
	// 描述更新时间的xml
	public static final String RESUME_UPDATE_DATA = "download_lastmodifytime.xml";
	
	// 下载Apk用的链接
	private String url_download;
	// 取消更新标志
	public static boolean cancelUpdate = false;
	// 当前Activity
	public static DownloadActivity instance = null;
	/**
	 * Set from the URL in onCreate; getOldFile and deleteUpdateAPK build both the SD and the
	 * internal path from it.
	 */
	private static String fileName;
	// 存储路径
	private String mSavePath;
	/**
	 * File path under the app_jj directory, used when store_type is 1; deleteUpdateAPK always
	 * checks it whatever the storage type.
	 */
	public static String innerfilePath;
	// 进度条对象
	private ProgressBar mProgress;
	// 下载对话框
	private Dialog mDownloadDialog;
	/**
	 * Registered in onCreate before any storage check and unregistered in onDestroy.
	 */
	private NetWorkChangeBroadcastReceiver receiver;
	public static String[] args;

	// 下载更新时间信息解析类
	public DownloadLastModifyTimeData downloadLastModifyData = null;
	
	/**
	 * Percent from 0 to 100, written by the download thread and read on the UI thread when a
	 * DOWNLOAD message arrives.
	 */
	private double progress;
	// 刷新Handler
	private Handler mHandler = new Handler()
	{
		// The Handler is created while the activity is constructed, so messages sent from the
		// worker threads are handled on the main thread.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// The bar gets the truncated percent, so 57.8 shows as 57.
			case DOWNLOAD:
				// 设置进度条位置
				mProgress.setProgress((int) progress);
				break;
			case DOWNLOAD_FINISH:

				// 与检测更新给出的哈希不符的Apk不安装
				String apkHash = getIntent().getStringExtra("apk_hash");
				// When no "apk_hash" extra was passed, the check is skipped. Otherwise the
				// case-insensitive compare uses the file getOldFile resolves, which is the file
				// the download wrote, because both use the same store_type and fileName.
				if (apkHash != null && !apkHash.equalsIgnoreCase(MD5Util.getMD5(getOldFile())))
				{
					// Removing both copies means the next attempt starts from byte 0 instead of
					// resuming a corrupt file.
					deleteUpdateAPK();
					JJLine.instance.showErrorDialog("Apk校验失败，请重新下载！");
					break;
				}

				// 安装下载的Apk
				
				StorageUtils.installAPK(instance,url_download);
				
			// After installing, control falls through to this case, which only breaks.
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTitle("");
		// instance must be set first, because the receiver, the dialogs and both threads all reach
		// the activity through this static field.
		instance = this;
		// 上一次下载完成时置位, 新的下载须重新读写
		cancelUpdate = false;

		Log.d(TAG, "DownloadActivity onCreate");

		// 注册网络状态改变广播
		receiver = SignalStrength.getInstance().new NetWorkChangeBroadcastReceiver();
		// The receiver from SignalStrength listens for the connectivity-change broadcast for as
		// long as this activity lives.
		IntentFilter intentFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		instance.registerReceiver(receiver, intentFilter);

		url_download = getIntent().getStringExtra("apk_url");
		
		fileName = NetworkUtils.getFileNameFromUrl(url_download);

		//指定内部存储路径
		innerfilePath="/data/data/"+"com.jj.mobile/app_jj/"+fileName;
		
		args = new String[] { "chmod", "644", innerfilePath };
		//判断sdcard是否可用
		if(StorageUtils.isSdCardWrittenable()&&StorageUtils.isSDCardPresent()){
			//判断是否存储有足够的空间
			boolean isSD_StorageEnough=StorageUtils.isSDCardStorageEnough();
			// Four outcomes are possible. A usable SD card with enough space gives store_type 0. A
			// usable SD card that is too full falls back to internal storage if that has room. If
			// neither has room, the download stops. With no usable SD card, internal storage is
			// used without a size check.
			if(isSD_StorageEnough==false) {
				//不足切换到内部存储
				StorageUtils.store_type=1;
				//判断内部存储大小是否足够
				boolean isEnough=StorageUtils.isInternalStorageEnough();
				if(isEnough==false){
					//内部存储不够提示不足
					notEnoughStoragedialog();
					
					// Returning here skips showDownloadDialog, so no thread starts; the notice's
					// button then exits the process.
					return;
				}
				
				
			}else{
				//sdcard存在且可用空间足够
				String sdpath=Environment.getExternalStorageDirectory()+"/";
				// mSavePath is set only on this branch; the download thread builds the SD path
				// itself.
				mSavePath = sdpath + "jj_files";
				StorageUtils.store_type=0;
			}
			
		}else{
			//存储内部
			StorageUtils.store_type=1;
		}
		
		

		// 提示下载Apk信息在xml中获取
		if (downloadLastModifyData == null)
		{
			// Created once per activity instance; it holds the last-modified time and file size
			// keyed by JJLine.gameid, which both threads read and the download thread updates.
			downloadLastModifyData = new DownloadLastModifyTimeData(instance,
					RESUME_UPDATE_DATA);
		}

		showDownloadDialog();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog()
	{
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setTitle(R.string.soft_updating);
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(instance);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton(R.string.soft_update_cancel,
				new DialogInterface.OnClickListener()
				{
					
					// Setting cancelUpdate stops the read loop in downloadApkThread. JJLine is
					// finished too, and System.exit ends the whole process.
					public void onClick(DialogInterface dialog, int which)
					{
						// 设置取消状态
						cancelUpdate = true;
						dialog.dismiss();
						JJLine.instance.finish();
						DownloadActivity.this.finish();
						System.exit(0);
					}
				});
		mDownloadDialog = builder.create();
		// Because the dialog can't be cancelled and onBackPressed does nothing, the Cancel button
		// is the only way out during a download.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		// 下载安装包Apk文件
		downloadApk(url_download);
	}

	/**
	 * The size probe runs first, and only that thread starts the actual download, passing on what
	 * it learned.
	 */
	private void downloadApk(String _url)
	{
		// 启动新线程下载软件
		new checkApkSizeThread(_url).start();
	}

	@Override
	public void onBackPressed()
	{
		// 屏蔽返回键
	}

	/**
	 * Each pass of run makes one ranged request. Passes repeat only after the stale file was
	 * deleted (HTTP 416 or a changed Last-Modified); every other path returns.
	 */
	private class downloadApkThread extends Thread
	{

		private String url_t;
		/**
		 * Content-Length from the probe; it stays 0 unless the probe's Last-Modified matched the
		 * saved one.
		 */
		private long totalFileSize;
		/**
		 * The probe's Last-Modified, or 0 under the same condition; the local variable of the same
		 * name inside run shadows it.
		 */
		private long lastModifyTime;

		public downloadApkThread(String _url, long totalSize, long _lastModify)
		{
			url_t = _url;
			totalFileSize = totalSize;
			lastModifyTime = _lastModify;

		}

		public void run()
		{
			while (true)
			{
				HttpURLConnection conn = null;
				// 文件流
				FileOutputStream fos = null;
				RandomAccessFile raf = null;
				// 重试下载或显示错误提示时不关闭本界面
				boolean keepOpen = false;
				try
				{
					File oldFile = getOldFile();
					// File.length is 0 for a missing file, so an absent file and an empty file
					// both count as "no old file".
					Long oldFileLength = (oldFile == null) ? 0 : oldFile
							.length();

					// 判断是否原来有更新包
					boolean oldFileExists = false;
					StringBuffer headerBuffer = new StringBuffer();

					if (oldFileLength != 0)
					{
						oldFileExists = true;
					}
					Log.d("====", "oldFileExists: " + oldFileExists);
					Log.d("==oldFileLength==", "" + " " + oldFileLength);

					URL url = new URL(url_t);
					 conn = (HttpURLConnection) url.openConnection();
					// "bytes=N-" asks for everything from offset N. With 300000 bytes on disk the
					// header is "bytes=300000-", and with nothing on disk it is "bytes=0-", which
					// asks for the whole file.
					headerBuffer.append("bytes=").append(oldFileLength)
							.append("-");
					conn.setRequestProperty("RANGE", headerBuffer.toString());
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);

					int code = conn.getResponseCode();
					Log.d(TAG, "http code:" + code);

					// 获取文件大小
					int length = conn.getContentLength();

					// 获取下载文件的最后修改时间
					long lastModifyTime = conn.getLastModified();

					// 原来没有更新包
					if (!oldFileExists)
					{
						// On a fresh download, the server's time and length are stored under the
						// current game id and written to disk, so a later run can resume against
						// them.
						downloadLastModifyData.setLastModifyTime(
								JJLine.gameid, lastModifyTime);
						downloadLastModifyData.setFileSize(length,
								JJLine.gameid);
						Log.d("xml", downloadLastModifyData.toXML());
						writeToXML(RESUME_UPDATE_DATA,
								downloadLastModifyData.toXML());
					}

					// 判断是否最终和本地压缩包相同,是直接下载完成
					if (oldFileExists && totalFileSize == oldFileLength
							&& this.lastModifyTime == downloadLastModifyData
									.getLastModifyTime(JJLine.gameid))
					{
						// This shortcut is taken only when the probe matched the saved time and
						// the file on disk has the probe's full length. For example, a probe size
						// of 5000000 with a 5000000-byte file finishes without reading the body.
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						Log.d(TAG, "oldFile DownloadFinished");
						return;
					}
					// 416 is "Range Not Satisfiable": the offset lies beyond the server's file.
					// The file is deleted and keepOpen lets the loop retry from byte 0.
					if (code == 416 && oldFileExists && oldFileLength > 0)
					{
						deleteUpdateAPK();
						keepOpen = true;
						Log.d(TAG, "ex:delete old file");
					}
					else
					{

						// 404，没有安装包
						if (code == 404)
						{
							// keepOpen keeps finally from closing the activity, so the error
							// dialog stays up until its button exits the process.
							keepOpen = true;
							mDownloadDialog.dismiss();
							showErrorDialog("无可用Apk下载！");
							Log.d(TAG, "404 no apk for download");
							return;
						}

						// 最后修改时间不相同,删除旧的安装包
						long currModifyTime = downloadLastModifyData
								.getLastModifyTime(JJLine.gameid);
						// A different Last-Modified means the partial file came from another
						// build. It is deleted, the new time is saved, and the next pass starts
						// from 0. After a fresh download the time was just saved above, so the two
						// match here.
						if (currModifyTime != lastModifyTime)
						{

							deleteUpdateAPK();
							keepOpen = true;
							Log.d(TAG, "delete old file :last modify time not same");

							downloadLastModifyData.setLastModifyTime(
									JJLine.gameid, lastModifyTime);
							Log.d("downloadLastModifyData xml",
									downloadLastModifyData.toXML());
							writeToXML(RESUME_UPDATE_DATA,
									downloadLastModifyData.toXML());

						}
						else
						{
							InputStream is = conn.getInputStream();

							// 需要下载的文件的大小
							int fileSize = conn.getContentLength();
							Log.d(TAG, "downloaded size =" + fileSize);
							Log.d(TAG, "download old size =" + oldFileLength);

							// 如果 文件大小为非法值
							if (fileSize < 0)
							{
								showErrorDialog("目标Apk 文件大小 小于0!");
							}

							// 如果已下载文件大小大于0 但是 未下载文件大小为0,（下载已完成），直接显示安装界面
							if (oldFileLength > 0 && fileSize == 0)
							{
								// With a ranged request, Content-Length counts only the remaining
								// bytes, so 0 with data on disk means the file is complete.
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
								Log.d(TAG, "oldFileLength > 0 && fileSize == 0");
								return;
							}

							// 判断文件流是否为空
							if (is == null)
							{
								Log.d(TAG, "apk stream is null");
								showErrorDialog("apk stream is null");
							}

							File file = null;
							
							
							// The two branches differ only in where the file lives: the jj_files
							// folder on external storage or innerfilePath.
							if(StorageUtils.store_type==0){
							// 保存文件到SD卡指定路径

								if (oldFileExists == false)
								{
									// 旧文件不存在
									File dir = new File(
											Environment
											.getExternalStorageDirectory()
									+ "/jj_files");

									if (!dir.exists())
									{
										dir.mkdir();
									}

									file = new File(
											Environment
													.getExternalStorageDirectory()
													+ "/jj_files",
											fileName);
									// A new file is written from the start with a
									// FileOutputStream. An existing file is opened with
									// RandomAccessFile and seeked to its end, so the ranged body
									// is appended.
									file.createNewFile();

									// 创建文件输出流
									fos = new FileOutputStream(file);
								}
								else
								{
									// 已存在
									file = oldFile;
									// 创建RandomAccessFile流
									raf = new RandomAccessFile(file, "rw");
									// 跳转到该位置
									raf.seek(oldFileLength);
								}

								// 缓存数组
								byte[] buf = new byte[1024];

								// 读取的字节数
								int numread = 0;

								// 上一次通知进度的时间
								long lLastNotifyTime = 0;

								// 已下载文件的大小
								int mDownloadSize = oldFileLength.intValue();

								// The loop reads 1 KB chunks until read returns -1 or 0, or until
								// Cancel sets cancelUpdate. At the end of the stream it sets the
								// flag itself to leave the loop and posts DOWNLOAD_FINISH.
								do
								{
									// 读取数据
									numread = is.read(buf);

									// 读结束
									if (numread <= 0)
									{

										// 下载完成
										cancelUpdate = true;
										mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
										break;
									}

									if (raf == null)
									{
										// 写到FILE输出流
										fos.write(buf, 0, numread);
									}

									else
									{
										raf.write(buf, 0, numread);
									}

									// 下载的文件大小增大
									mDownloadSize = mDownloadSize + numread;

									// 如果跟上次通知时间间隔超过500毫秒通知界面更新显示
									if (System.currentTimeMillis()
											- lLastNotifyTime >= 500)
									{

										// 更新lLastNotifyTime
										lLastNotifyTime = System
												.currentTimeMillis();
										// 更新progress的值
										double percent = Double
												.valueOf(mDownloadSize)
												/ (fileSize + oldFileLength);
										// Example: 2000000 bytes before resuming and 3000000
										// remaining gives a total of 5000000; at 3500000 bytes the
										// ratio is 0.7, so progress is 70. Because lLastNotifyTime
										// starts at 0, the first chunk always reports, and later
										// updates come at most every 500 ms.
										progress = 100 * percent;
										mHandler.sendEmptyMessage(DOWNLOAD);
									}

								}
								while (!cancelUpdate);
								// The finally block closes these streams again after this.
								if (raf != null)
								{
									raf.close();
								}
								if (fos != null)
								{
									fos.close();
								}
								if (is != null)
								{
									is.close();
								}
							}else if(StorageUtils.store_type==1){
							
								// 保存文件到内部存储指定路径

								
								if (oldFileExists == false)
								{
									// 判断文件是否存在
									File dir = new File(innerfilePath);
									// 不存在则创建app_jj目录
									if (!dir.exists())
									{
										// getDir adds the "app_" prefix, so this creates the
										// app_jj directory that innerfilePath points into.
										instance.getDir("jj", Context.MODE_PRIVATE);
									}

									// 定义文件
									file = new File(innerfilePath);
									file.createNewFile();

									// 创建文件输出流
									fos = new FileOutputStream(file);
								}
								else
								{
									// 已存在
									file = oldFile;
									// 创建RandomAccessFile流
									raf = new RandomAccessFile(file, "rw");
									// 跳转到该位置
									raf.seek(oldFileLength);
								}

								// 缓存数组
								byte[] buf = new byte[1024];

								// 读取的字节数
								int numread = 0;

								// 上一次通知进度的时间
								long lLastNotifyTime = 0;

								// 已下载文件的大小
								int mDownloadSize = oldFileLength.intValue();

								// Same read, write and progress loop as the SD branch, writing to
								// the internal file.
								do
								{
									// 读取数据
									numread = is.read(buf);

									// 读结束
									if (numread <= 0)
									{

										// 下载完成
										cancelUpdate = true;
										mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
										break;
									}

									if (raf == null)
									{
										// 写到FILE输出流
										fos.write(buf, 0, numread);
									}

									else
									{
										raf.write(buf, 0, numread);
									}

									// 下载的文件大小增大
									mDownloadSize = mDownloadSize + numread;

									// 如果跟上次通知时间间隔超过500毫秒通知界面更新显示
									if (System.currentTimeMillis()
											- lLastNotifyTime >= 500)
									{

										// 更新lLastNotifyTime
										lLastNotifyTime = System
												.currentTimeMillis();
										// 更新progress的值
										double percent = Double
												.valueOf(mDownloadSize)
												/ (fileSize + oldFileLength);
										progress = 100 * percent;
										mHandler.sendEmptyMessage(DOWNLOAD);
									}

								}
								while (!cancelUpdate);

								if (raf != null)
								{
									raf.close();
								}
								if (fos != null)
								{
									fos.close();
								}
								if (is != null)
								{
									is.close();
								}
							
							}
							// 下载结束,不再重新请求
							return;

						}
					}
				}
				catch (MalformedURLException e)
				{
					// The thread ends here; keepOpen is false, so finally dismisses the dialog and
					// finishes the activity.
					e.printStackTrace();
					return;
				}
				catch (IOException e)
				{
					// Any network or file error sends the user to NetErrorActivity and closes this
					// screen.
					mDownloadDialog.dismiss();
					Intent intent=new Intent();
					intent.setClass(instance, NetErrorActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					instance.startActivity(intent);
					e.printStackTrace();
					DownloadActivity.this.finish();
					return;
				}
				finally
				{
					if (conn != null)
					{
						conn.disconnect();
					}
					try
					{
						if (fos != null)
						{
							fos.close();
						}
						if (raf != null)
						{
							raf.close();
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					// Runs after every pass, including the ones that return; only retries and the
					// 404 dialog keep the activity open.
					if (!keepOpen)
					{
						mDownloadDialog.dismiss();
						DownloadActivity.this.finish();
					}
				}
			}
		}

	}

	/**
	 * 存储空间不足提示对话框
	 */
	protected void notEnoughStoragedialog() {
		// Shown from onCreate when neither storage has room; confirming exits the process.
		AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.instance);
			builder.setMessage("手机空间不足，请清理后重新更新");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					DownloadActivity.instance.finish();
					System.exit(0);
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		
	}

	/**
	 * Makes one request with no range. fileSize and lastModifyTime keep their default 0 unless the
	 * response is 200 and Last-Modified equals the saved time.
	 */
	private class checkApkSizeThread extends Thread
	{
		private long fileSize;
		private long lastModifyTime;
		private String url_t;

		public checkApkSizeThread(String _url)
		{
			url_t = _url;
		}

		public void run()
		{
			super.run();
			HttpURLConnection conn = null;
			try
			{
				URL url = new URL(url_t);
				 conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				int code = conn.getResponseCode();
				int length = conn.getContentLength();
				if (code == 200)
				{

					// 获取下载文件的最后修改时间
					long lastModifyTime = conn.getLastModified();

					// 校验没有修改过
					if (downloadLastModifyData
							.getLastModifyTime(JJLine.gameid) == lastModifyTime)
					{
						// Example: if the saved and server times are equal, the full
						// Content-Length is passed on, which lets the download thread treat a
						// local file of that length as done.
						fileSize = length;
						this.lastModifyTime = lastModifyTime;
					}

				}
				// The download thread starts whatever the response code was; only an exception
				// prevents it.
				new downloadApkThread(url_t, fileSize, lastModifyTime).start();
			}
			catch (MalformedURLException e)
			{

				// No download thread is started on this path, and the progress dialog stays shown.
				e.printStackTrace();

			}
			catch (IOException e)
			{
				mDownloadDialog.dismiss();
				Intent intent=new Intent();
				intent.setClass(instance, NetErrorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				instance.startActivity(intent);
				e.printStackTrace();
				DownloadActivity.this.finish();
			}						
			finally
			{
				if (conn != null)
				{
					conn.disconnect();
				}
			}
		}

		public long getFileSize()
		{
			return fileSize;
		}

		public long getLastModifyTime()
		{
			return lastModifyTime;
		}
	}

	// 下载线程中调用, 对话框须在主线程创建
	protected void showErrorDialog(final String msg)
	{
		// Called from the worker threads, so the dialog is built on the UI thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DownloadActivity.instance);
				builder.setMessage(msg);
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						instance.finish();
						System.exit(0);
					}
				});
				AlertDialog dialog = builder.create();
				// 本界面屏蔽返回键, 只能由确认按钮离开
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate, which happens even when onCreate returns early
		// for lack of space.
		instance.unregisterReceiver(receiver);
	}

	/**
	 * A plain holder for one package's download state; as an inner class it needs a
	 * DownloadActivity to be created.
	 */
	public class AppPackage
	{
		private int m_GameId = 0;
		private int m_TotalSize;
		private String m_Url = null;
		private int m_nDownloadSize = 0;
		private String m_strDownloadPath = null;
		private boolean m_isCancelledDownload = false;
		private boolean m_isPausedDownload = false;

		public AppPackage(int gameId, String url)
		{
			m_GameId = gameId;
			m_Url = url;
		}

		public int getM_TotalSize()
		{
			return m_TotalSize;
		}

		public void setM_TotalSize(int m_TotalSize)
		{
			this.m_TotalSize = m_TotalSize;
		}

		public int getM_GameId()
		{
			return m_GameId;
		}

		public void setM_GameId(int m_GameId)
		{
			this.m_GameId = m_GameId;
		}

		public String getM_Url()
		{
			return m_Url;
		}

		public void setM_Url(String m_Url)
		{
			this.m_Url = m_Url;
		}

		public int getM_nDownloadSize()
		{
			return m_nDownloadSize;
		}

		public void setM_nDownloadSize(int m_nDownloadSize)
		{
			this.m_nDownloadSize = m_nDownloadSize;
		}

		public String getM_strDownloadPath()
		{
			return m_strDownloadPath;
		}

		public void setM_strDownloadPath(String m_strDownloadPath)
		{
			this.m_strDownloadPath = m_strDownloadPath;
		}

		public boolean isM_isCancelledDownload()
		{
			return m_isCancelledDownload;
		}

		public void setM_isCancelledDownload(boolean m_isCancelledDownload)
		{
			this.m_isCancelledDownload = m_isCancelledDownload;
		}

		public boolean isM_isPausedDownload()
		{
			return m_isPausedDownload;
		}

		public void setM_isPausedDownload(boolean m_isPausedDownload)
		{
			this.m_isPausedDownload = m_isPausedDownload;
		}
	}

	// 获取旧的更新包文件
	public File getOldFile()
	{
		// The path follows the current store_type. The returned File is never null but may not
		// exist, in which case its length is 0.
		File file = null;

		// 本次下载存到SD卡时
		if (StorageUtils.store_type == 0)
		{

			file = new File(Environment.getExternalStorageDirectory()
					+ "/jj_files", fileName);

		}
		else
		{
			file = new File(innerfilePath);
		}

		// 校验
		if (file != null)
		{
			Log.d("==oldFile==", "" + file.getAbsolutePath());
		}
		else
		{
			Log.d("==oldFile==", "null");
		}

		return file;
	}

	// 删除所有旧的更新包
	public void deleteUpdateAPK()
	{
		// Both copies are removed regardless of store_type; the SD copy is checked only while
		// external storage is mounted.
		File file = new File(innerfilePath);
		if (file.exists())
		{
			file.delete();
		}

		// 判断SDCard是否存在并且是可用的
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
		{
			File sdcardFile = new File(Environment.getExternalStorageDirectory()
					+ "/jj_files", fileName);
			if (sdcardFile.exists())
			{
				sdcardFile.delete();
			}
		}
	}
	// 将内容写入应用私有目录下的文件(覆盖旧文件)
	public void writeToXML(String a_strFileName, String a_strContent)
	{
		// If either argument is null, nothing is written. Otherwise the file in getFilesDir is
		// deleted and written again, using the platform's default charset for the bytes.
		if ((a_strContent == null) || (a_strFileName == null))
		{
			return;
		}
		FileOutputStream fos = null;
		File file = new File(instance.getFilesDir(), a_strFileName);
		if (file.exists())
		{
			file.delete();
		}
		try
		{
			file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write(a_strContent.getBytes());
			fos.close();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
