/*
 * Launches JJLine and calls its screen methods as the native game does, then checks views,
 * dialogs, toasts and started activities through Robolectric shadows. The help page and the notice
 * add views to the activity and must remove them on close or back. The tests check this by finding
 * those view ids null afterwards.
 */
package com.jj.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jj.mobile.common.CommonAlertDialog;
import com.jj.mobile.common.CommonProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The help pages, the system notice, the toast, the update dialog, the error dialog and the common
 * dialogs, as the native game calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private JJLine game;

	@Before
	public void launch() {
		game = Robolectric.buildActivity(JJLine.class).setup().get();
	}

	@Test
	public void helpPageShowsEachTitleLoadsTheUrlAndGoesBack() {
		String[] titles = {"帮助", "公告", "用户协议"};
		for (int type = 0; type < titles.length; type++) {
			// Types 0, 1 and 2 pick the three titles in order; the size passed is the same for
			// each.
			game.displayWebView(type, 0, 480, 320);
			assertEquals(titles[type], ((TextView) game.findViewById(R.id.tv_title)).getText());
			game.updateURL("http://server.example/help" + type + ".html");
			WebView page = game.findViewById(R.id.web_view);
			assertEquals("http://server.example/help" + type + ".html", shadowOf(page).getLastLoadedUrl());
			game.findViewById(R.id.btn_back).performClick();
			// Back removes the page, so the next round of the loop starts with no web view.
			assertNull(game.findViewById(R.id.web_view));
		}
	}

	@Test
	public void systemNoticeLoadsHidesTheLoadingImageAndCloses() {
		game.showSystemNotice("http://server.example/notice.html");
		WebView notice = game.findViewById(R.id.view_notice);
		assertEquals("http://server.example/notice.html", shadowOf(notice).getLastLoadedUrl());
		View loading = game.findViewById(R.id.img_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// A progress report of 10 already hides the loading image.
		shadowOf(notice).getWebChromeClient().onProgressChanged(notice, 10);
		assertEquals(View.INVISIBLE, loading.getVisibility());
		game.findViewById(R.id.btn_close).performClick();
		assertNull(game.findViewById(R.id.view_notice));

		// A second notice is opened to check that the back key closes it as the close button did.
		game.showSystemNotice("http://server.example/notice.html");
		notice = game.findViewById(R.id.view_notice);
		// WebView hands key events to its engine, which isn't here: call its key listener directly
		View.OnKeyListener keys = ReflectionHelpers.getField(
				ReflectionHelpers.getField(notice, "mListenerInfo"), "mOnKeyListener");
		keys.onKey(notice, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(game.findViewById(R.id.view_notice));
	}

	@Test
	public void promptToastsTheText() {
		JJLine.prompt(game, "报名成功");
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateDialogStartsTheDownloadOrGoesBackToTheMenu() {
		JJLine.showUpdateDialog("修复若干问题", "http://server.example/jj.apk", false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.update_content)).getText());
		assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.update_dialog_title)).getText());

		// Yes starts DownloadActivity with the APK URL in the apk_url extra.
		dialog.findViewById(R.id.btn_update_yes).performClick();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://server.example/jj.apk", started.getStringExtra("apk_url"));

		// The log is cleared so the first cocos2dcpp entry read below is the one the no button
		// writes.
		ShadowLog.clear();
		dialog.findViewById(R.id.btn_update_no).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("switchToMenu", ShadowLog.getLogsForTag("cocos2dcpp").get(0).msg);

		// A compulsory update changes the dialog title.
		JJLine.showUpdateDialog("必须更新", "http://server.example/jj.apk", true);
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_title);
		assertEquals("发现强制更新!", title.getText());
	}

	@Test
	public void commonAlertDialogButtonsRunTheirListenerThenDismiss() {
		CommonAlertDialog dialog = new CommonAlertDialog(game);
		dialog.setMessage("确认退出？");
		Button first = dialog.findViewById(R.id.common_alert_dialog_btn_1);
		assertEquals(View.GONE, first.getVisibility());
		final boolean[] clicked = {false};
		// The listener stores whether the dialog was still showing when it ran, which shows the
		// listener runs before the dismiss.
		dialog.setButton1("确认", () -> clicked[0] = dialog.isShowing());
		// An empty label leaves the button with its default cancel wording, as text or hint. With
		// a null listener, a click leaves the dialog open.
		dialog.setButton2("", null);
		dialog.show();
		assertEquals("确认退出？", ((TextView) dialog.findViewById(R.id.common_alert_dialog_content)).getText());
		assertEquals(View.VISIBLE, first.getVisibility());

		Button second = dialog.findViewById(R.id.common_alert_dialog_btn_2);
		assertEquals("取消", second.getText().length() == 0 ? second.getHint().toString() : second.getText().toString());
		second.performClick();
		assertTrue(dialog.isShowing());
		first.performClick();
		assertTrue(clicked[0]);
		assertFalse(dialog.isShowing());

		// The progress dialog only has to show its message once show is called.
		CommonProgressDialog progress = new CommonProgressDialog(game);
		progress.setMessage("请稍候...");
		progress.show();
		assertEquals("请稍候...", ((TextView) progress.findViewById(R.id.common_progress_dialog_content)).getText());
	}

	@Test
	public void errorDialogShowsTheMessageAndItsConfirmButtonDismisses() {
		game.showErrorDialog("登录失败");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录失败", shadowOf(dialog).getMessage());
		Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("确认", confirm.getText());
		confirm.performClick();
		// The looper is idled so any work the click posted has run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
