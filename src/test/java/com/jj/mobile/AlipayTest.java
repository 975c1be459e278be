/*
 * Checks JJLine's payment flow with the payment package com.alipay.android.app installed. Each
 * test registers a binder for the service intent, starts a payment with lanchAliaApk and reads the
 * toast that reports the result. The toast is not there right after the call, so waitFor from
 * UpdateTest drives the main looper until it appears.
 */
package com.jj.mobile;

import static com.jj.mobile.UpdateTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import com.alipay.android.app.AlixPayStandIn;
import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.jj.mobile.pay.AlipayViewController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying through an installed Alipay. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

	private JJLine game;

	@Before
	public void launchWithAlipayInstalled() {
		game = Robolectric.buildActivity(JJLine.class).setup().get();
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		// Registering the package lets checkAliaApk find it, and idling the looper runs what that
		// check posted.
		shadowOf(game.getPackageManager()).installPackage(alipay);
		JJLine.checkAliaApk();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpaidAnswerOfTheStandInIsPrompted() {
		// With the package present, the payment view is attached and no dialog is up before
		// paying.
		assertNotNull(AlipayViewController.g_instance.getParent());
		assertNull(ShadowDialog.getLatestDialog());

		assertEquals("亲！支付失败，中途取消支付！", pay(new AlixPayStandIn()));
	}

	@Test
	public void aSecondPaymentBindsTheServiceAgainAndPromptsItsAnswer() {
		// as on a device, unbinding does not report a disconnection
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		// The first payment binds and unbinds, and no disconnection is reported. The second
		// payment therefore passes only if JJLine binds the service again for it.
		pay(new AlixPayStandIn());
		assertEquals("亲！恭喜您支付成功！请稍后查收！", pay(new IAlixPay.Stub() {
			@Override
			public String Pay(String order) {
				// This test expects an answer with resultStatus {9000} to end in the success
				// toast.
				return "resultStatus={9000};memo={};result={" + order + "}";
			}

			@Override
			public void registerCallback(IRemoteServiceCallback callback) {
			}

			@Override
			public void unregisterCallback(IRemoteServiceCallback callback) {
			}
		}));
	}

	@Test
	public void serviceThatCannotBeBoundFailsThePaymentInsteadOfWaiting() {
		// Making the action unbindable makes bindService fail. The test passes only if the failure
		// toast arrives within waitFor's 15 seconds.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(IAlixPay.class.getName());
		JJLine.lanchAliaApk(ORDER);
		assertEquals("亲！支付失败，请稍后重试！", waitFor(() -> ShadowToast.getTextOfLatestToast()));
	}

	private static final String ORDER = "partner=\"2088\"&out_trade_no=\"1045-1\"&total_fee=\"10.00\"";

	/** Binds the given service the way the device would, then pays an order through the game. */
	private String pay(IBinder service) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"),
				new ComponentName("com.alipay.android.app", "com.alipay.android.app.MspService"), service);
		// Cleared so the toast read below can only come from this payment.
		ShadowToast.reset();
		JJLine.lanchAliaApk(ORDER);
		return waitFor(() -> ShadowToast.getTextOfLatestToast());
	}
}
