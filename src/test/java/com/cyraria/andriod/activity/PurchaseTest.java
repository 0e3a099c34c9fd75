/*
 * Tests buying a pay discount and topping up a card. AppHost runs the app against its backend, and
 * setUp reports Wi-Fi as the active network. Each test installs the payment plugin packages it
 * needs, then either clicks a pay button or calls a payer directly. It waits for the resulting
 * dialog text and then reads the orders the backend recorded. AliPay and PayActivity hold static
 * paid and result flags that a test flips to turn a failed payment into a successful one. Orders
 * pile up in the backend in creation order, so every attempt adds one and indices count from the
 * first.
 */
package com.cyraria.andriod.activity;

import static com.cyraria.andriod.AppHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.alipay.android.app.sdk.AliPay;
import com.cyraria.andriod.AppHost;
import com.cyraria.andriod.alipay.Alipay;
import com.symebex.uppay.UpPay;
import com.unionpay.uppay.PayActivity;

/** Buying a pay discount from its page with Alipay or UnionPay; topping up a card. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Device id handed to AppHost; each test class in this package passes its own value.
	 */
	static final String DEVICE = "860000000000062";
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.SEED, DEVICE);
		// 手机连着WiFi
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The factory takes no type-name argument, so mTypeName is set by reflection to make
		// getTypeName on this NetworkInfo return "WIFI".
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		// The payment flags are static and outlive a test, so they go back to failure here;
		// otherwise the next test's first payment would already succeed.
		AliPay.setPaid(false);
		PayActivity.setPayResult("fail");
		host.stop();
	}

	/** alice opens the page of pay discount 1 (as its list row does). */
	private Activity openDiscount() {
		// Logs in as alice, opens the page for pid "1", and polls for up to 10 s until the Alipay
		// button can be found in the top activity; that activity is returned.
		host.startAs("alice");
		host.start(new Intent(host.app, MerchantPayDiscountImageActivity.class).putExtra("pid", "1"));
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.pay_discount_alipay) != null, 10000));
		return host.top();
	}

	/** The phone has this payment plugin installed. */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Registers the package with the shadow PackageManager so the app's check for an installed
		// payment plugin finds it; paymentErrors clicks once before this to get the not-installed
		// path.
		shadowOf(host.app.getPackageManager()).installPackage(info);
	}

	/** Whether a dialog with this message has been shown. */
	private static boolean shown(String message) {
		// Walks every dialog shown so far, not just the latest, so an alert still counts after
		// later dialogs appear; only AlertDialogs are read because only they carry a shadow
		// message.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && message.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void buyWithAlipay() {
		install("com.alipay.android.app");
		Activity page = openDiscount();
		// 页面由服务器详情生成
		assertTrue(host.received("dw:merchant:pay:discount:details", "<pid>1</pid>"));
		page.findViewById(R.id.pay_discount_alipay).performClick();
		// With the paid flag false the attempt ends with the dialog text "6001", yet the backend
		// already holds an order, so the order is created before payment is tried.
		assertTrue(host.runUntil(() -> "6001".equals(dialogText()), 10000));
		Map<String, String> order = host.backend.orders().get(0);
		assertEquals("0", order.get("paytype"));
		assertEquals("40.0", order.get("amount"));
		assertEquals("1", order.get("uid"));
		assertEquals("1", order.get("pid"));
		assertEquals("50元代金券", order.get("name"));
		// 支付成功（测试自己设定）
		AliPay.setPaid(true);
		// The second click creates a second order, which is why the count is 2 afterwards.
		page.findViewById(R.id.pay_discount_alipay).performClick();
		assertTrue(host.runUntil(() -> page.getString(R.string.buy_msg).equals(dialogText()), 10000));
		assertEquals(2, host.backend.orders().size());
	}

	@Test
	public void buyWithUnionPay() {
		install("com.unionpay.uppay");
		Activity page = openDiscount();
		page.findViewById(R.id.pay_discount_uppay).performClick();
		// While the result is not "success", the UnionPay flow ends with uppay_pay_fail; the order
		// still reaches the backend first.
		assertTrue(host.runUntil(() -> page.getString(R.string.uppay_pay_fail).equals(dialogText()), 10000));
		Map<String, String> order = host.backend.orders().get(0);
		// Orders carry paytype "1" for UnionPay and "0" for Alipay.
		assertEquals("1", order.get("paytype"));
		assertEquals("40.0", order.get("amount"));
		assertEquals("1", order.get("pid"));
		// 支付成功（测试自己设定）
		PayActivity.setPayResult("success");
		page.findViewById(R.id.pay_discount_uppay).performClick();
		assertTrue(host.runUntil(() -> page.getString(R.string.uppay_pay_success).equals(dialogText()), 10000));
	}

	/** A top-up orders by the card (uvid, no pid); unpaid nothing is bought, paid (the test's call) it is. */
	@Test
	public void topUpMyCard() {
		install("com.alipay.android.app");
		install("com.unionpay.uppay");
		Activity main = host.startAs("alice");
		// Top-ups call the payer directly; the last argument "1" shows up as the order's uvid, and
		// the order has no pid, unlike a discount purchase.
		new Alipay(main).payOrder("20", "书店会员卡", "1");
		assertTrue(host.runUntil(() -> "6001".equals(dialogText()), 10000));
		Map<String, String> order = host.backend.orders().get(0);
		assertEquals("0", order.get("paytype"));
		assertEquals("20", order.get("amount"));
		assertEquals("1", order.get("uvid"));
		assertFalse(order.containsKey("pid"));
		// 支付成功（测试自己设定）
		AliPay.setPaid(true);
		new Alipay(main).payOrder("20", "书店会员卡", "1");
		assertTrue(host.runUntil(() -> main.getString(R.string.buy_msg).equals(dialogText()), 10000));
		// Index 2 is this third order: unpaid Alipay, then paid Alipay, then this UnionPay one.
		new UpPay(main).payOrder("30", "书店会员卡", "1");
		assertTrue(host.runUntil(() -> main.getString(R.string.uppay_pay_fail).equals(dialogText()), 10000));
		order = host.backend.orders().get(2);
		assertEquals("1", order.get("paytype"));
		assertEquals("1", order.get("uvid"));
		assertFalse(order.containsKey("pid"));
	}

	@Test
	public void paymentErrors() {
		// No plugin is installed yet, so the UnionPay click shows the not-installed alert straight
		// away without any wait.
		Activity page = openDiscount();
		// 未安装银联控件
		page.findViewById(R.id.pay_discount_uppay).performClick();
		assertTrue(shown(page.getString(R.string.uppay_pay_notinstall)));
		install("com.unionpay.uppay");
		install("com.alipay.android.app");
		// 订单服务器不可达
		host.backend.stop();
		page.findViewById(R.id.pay_discount_uppay).performClick();
		assertTrue(host.runUntil(() -> shown(page.getString(R.string.uppay_get_order_fail)), 15000));
		page.findViewById(R.id.pay_discount_alipay).performClick();
		assertTrue(ShadowToast.showedToast(page.getString(R.string.uppay_get_order_fail)));
	}
}
