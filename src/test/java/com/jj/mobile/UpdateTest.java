/*
 * Runs the update check and the APK download end to end against UpdateServer, which serves a
 * temporary folder over localhost. Setup writes a seeded APK with a fixed last-modified time and
 * saves a server config pointing at that server. It also mounts external storage with free space
 * and launches JJLine. Each test starts the flow through JJLine's static calls, builds
 * DownloadActivity or NetErrorActivity from the intent JJLine started, and uses waitFor until the
 * result shows.
 */
package com.jj.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.jj.mobile.config.DownloadLastModifyTimeData;
import com.jj.mobile.config.ServerConfig;
import com.jj.mobile.stub.UpdateServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The update check, the APK download and the network error screen, against the update server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The time set on the served APK, which the download must record as the file's last-modified
	 * time.
	 */
	private static final long LAST_MODIFIED = 1700000000000L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private UpdateServer server;
	/**
	 * 50000 bytes filled from a fixed seed, so every run serves the same content and the saved
	 * file can be compared byte for byte.
	 */
	private byte[] apk = new byte[50000];

	@Before
	public void startServerAndGame() throws Exception {
		app = RuntimeEnvironment.getApplication();
		new Random(7).nextBytes(apk);
		File apkFile = new File(folder.getRoot(), "jj.apk");
		Files.write(apkFile.toPath(), apk);
		apkFile.setLastModified(LAST_MODIFIED);
		// The server takes its files from the temporary folder, and its port is read back with
		// getPort for the URLs below.
		server = new UpdateServer(folder.getRoot(), 0, "mobile/android/update.php");
		// the setting: a saved server config, read before the asset one, points at the stand-in
		write(new File(app.getFilesDir(), "server_config.xml"), "<ServerConfig><last_update>3</last_update>"
				+ "<http_domain>localhost:" + server.getPort() + "</http_domain>"
				+ "<auto_update_url>mobile/android/update.php</auto_update_url></ServerConfig>");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage is mounted writable and given free blocks, so StorageUtils' mounted and
		// free-space checks on the SD card pass.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// A static flag, reset here so a value set in another test does not carry over.
		DownloadActivity.cancelUpdate = false;
		Robolectric.buildActivity(JJLine.class).setup();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void newerApkBringsTheUpdateDialogWhoseYesInstallsTheCheckedApkAndTheServerConfigIsSaved() throws Exception {
		// The server answers the check from this file. Version 2 is newer than the app, while
		// version 1 in a later test counts as the same version. The comment becomes the dialog
		// text.
		write(new File(folder.getRoot(), "update.properties"),
				"apk=jj.apk\nversion=2\ncomment=新赛季上线\ncompulsory=0\n");
		// A newer server config, with last_update 5, is served alongside the check. The test
		// expects it to be saved in the files directory and read by the next init.
		write(new File(folder.getRoot(), "server_config.xml"), "<?xml version=\"1.0\"?><ServerConfig>"
				+ "<last_update>5</last_update><http_domain>localhost:" + server.getPort() + "</http_domain>"
				+ "<hall_url>http://server.example/hall2/</hall_url></ServerConfig>");

		JJLine.checkAppUpdate();

		Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog());
		assertEquals("新赛季上线", ((TextView) dialog.findViewById(R.id.update_content)).getText());
		assertTrue(new File(app.getFilesDir(), "server_config.xml").exists());
		ServerConfig.getInstance().init(app);
		assertEquals(5, ServerConfig.getInstance().getLastUpdateTime());
		assertEquals("http://server.example/hall2/", ServerConfig.getInstance().getHallUrl());

		dialog.findViewById(R.id.btn_update_yes).performClick();
		assertEquals(Intent.ACTION_VIEW, runDownload().getAction());
	}

	@Test
	public void apkNotMatchingTheCheckedHashIsDeletedInsteadOfInstalled() throws Exception {
		write(new File(folder.getRoot(), "update.properties"), "apk=jj.apk\nversion=2\n");
		JJLine.checkAppUpdate();
		waitFor(() -> ShadowDialog.getLatestDialog()).findViewById(R.id.btn_update_yes).performClick();
		apk[0]++; // the package changes on its way
		Files.write(new File(folder.getRoot(), "jj.apk").toPath(), apk);
		new File(folder.getRoot(), "jj.apk").setLastModified(LAST_MODIFIED);

		Robolectric.buildActivity(DownloadActivity.class, shadowOf(app).getNextStartedActivity()).setup();

		// The supplier yields true or null. waitFor treats null as not ready, and a false would
		// end the wait at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Apk校验失败，请重新下载！"
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()) ? true : null);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory() + "/jj_files", "jj.apk").exists());
	}

	@Test
	public void sameVersionOrAFailedCheckGoesToTheMenu() {
		write(new File(folder.getRoot(), "update.properties"), "apk=jj.apk\nversion=1\n");
		ShadowLog.clear();

		JJLine.checkAppUpdate();

		// The same version leads to the menu switch, seen in the cocos2dcpp log, and to no dialog.
		assertEquals("switchToMenu", waitFor(() -> ShadowLog.getLogsForTag("cocos2dcpp").isEmpty() ? null
				: ShadowLog.getLogsForTag("cocos2dcpp").get(0).msg));
		assertEquals(null, ShadowDialog.getLatestDialog());

		// Stopping the server makes the check fail, and a failed check must also go to the menu.
		server.stop();
		ShadowLog.clear();
		JJLine.checkAppUpdate();
		assertEquals("switchToMenu", waitFor(() -> ShadowLog.getLogsForTag("cocos2dcpp").isEmpty() ? null
				: ShadowLog.getLogsForTag("cocos2dcpp").get(0).msg));
	}

	@Test
	public void noNetworkToastsInsteadOfAsking() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the check must toast instead of asking the server.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		JJLine.checkAppUpdate();

		assertEquals("当前无网络", waitFor(() -> ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadSavesTheApkRecordsItsLastModifiedAndOpensTheInstaller() throws Exception {
		Intent install = download("jj.apk");

		File saved = new File(Environment.getExternalStorageDirectory() + "/jj_files", "jj.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		DownloadLastModifyTimeData record = new DownloadLastModifyTimeData(app, DownloadActivity.RESUME_UPDATE_DATA);
		// The record is keyed by game id and holds the served last-modified time and the full
		// size; an unknown id gives size 0.
		assertEquals(LAST_MODIFIED, record.getLastModifyTime(JJLine.gameid));
		assertEquals(apk.length, record.getFileSize(JJLine.gameid));
		assertEquals(0, record.getFileSize("1046"));
	}

	@Test
	public void partialApkOfTheSameLastModifiedIsCompletedByRange() throws Exception {
		// The record matches the server's last-modified time and full size, and the first 20000 of
		// 50000 bytes are already on the card. The test expects the remaining 30000 bytes to be
		// added so the file ends up whole.
		DownloadLastModifyTimeData record = new DownloadLastModifyTimeData(app, DownloadActivity.RESUME_UPDATE_DATA);
		record.setLastModifyTime(JJLine.gameid, LAST_MODIFIED);
		record.setFileSize(apk.length, JJLine.gameid);
		write(new File(app.getFilesDir(), DownloadActivity.RESUME_UPDATE_DATA), record.toXML());
		File dir = new File(Environment.getExternalStorageDirectory() + "/jj_files");
		dir.mkdirs();
		Files.write(new File(dir, "jj.apk").toPath(), java.util.Arrays.copyOf(apk, 20000));

		download("jj.apk");

		assertArrayEquals(apk, Files.readAllBytes(new File(dir, "jj.apk").toPath()));
	}

	@Test
	public void missingApkShowsTheErrorDialog() throws Exception {
		// The server has no file of this name, so the activity must show a non-cancelable error
		// dialog and stay open.
		JJLine.startDownloadApk("http://localhost:" + server.getPort() + "/missing.apk");
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();

		AlertDialog error = waitFor(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && "提示".equals(shadowOf(latest).getTitle()) ? latest : null;
		});
		assertEquals("无可用Apk下载！", shadowOf(error).getMessage());
		Thread.sleep(300); // the download thread ends right after posting the dialog
		assertFalse(download.isFinishing()); // it stays for the dialog's button, its only way out
		assertFalse(shadowOf(error).isCancelable());
	}

	@Test
	public void unreachableServerBringsTheNetworkErrorScreen() throws Exception {
		int closedPort;
		// Opening and closing a socket on port 0 yields a local port with nothing listening, so
		// the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		JJLine.startDownloadApk("http://localhost:" + closedPort + "/jj.apk");
		Robolectric.buildActivity(DownloadActivity.class, shadowOf(app).getNextStartedActivity()).setup();

		// The failed connection must start NetErrorActivity, which shows its own alert once built.
		Intent netError = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(NetErrorActivity.class.getName(), netError.getComponent().getClassName());
		Robolectric.buildActivity(NetErrorActivity.class, netError).setup();
		assertEquals("您的当前网络状况不好!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Starts a download of the named file from the server and runs it until the installer intent.
	 */
	private Intent download(String name) {
		JJLine.startDownloadApk("http://localhost:" + server.getPort() + "/" + name);
		return runDownload();
	}

	/** Runs the download the game has started and returns what it starts next. */
	private Intent runDownload() {
		// Robolectric does not run started activities, so the test builds DownloadActivity from
		// the intent the game started.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(DownloadActivity.class, started).setup();
		return waitFor(() -> shadowOf(app).getNextStartedActivity());
	}

	/** Runs the main looper until the background work has produced a value. */
	static <T> T waitFor(Supplier<T> result) {
		// Polls for up to 15 seconds, idling the main looper each round so posted work runs, and
		// sleeps 20 ms between rounds; a supplier signals not ready with null.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = result.get();
			if (value != null) {
				return value;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Ending here fails the test rather than handing null back to the caller.
		throw new AssertionError("timed out");
	}

	/**
	 * Writes the content as UTF-8 and turns any I/O failure into a test failure.
	 */
	static void write(File file, String content) {
		try {
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
