/*
 * Calls StoreBridge methods the way the web app does, by posting a JSON message to the
 * "androidBridge" JavaScript interface. It then reads the reply the bridge evaluates as
 * JavaScript. The plugin has no working billing here, so each test checks the fallback answer.
 */
package com.prinotia.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import com.prinotia.app.Launch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Calls the plugin as the web app does, through the bridge's JavaScript interface, and reads the answer. */
@RunWith(RobolectricTestRunner.class)
public class StoreBridgePluginTest {
	/**
	 * Prefix of the JavaScript the bridge evaluates to answer a call; the answer JSON follows it
	 * up to a closing parenthesis.
	 */
	private static final String FROM_NATIVE = "window.Capacitor.fromNative(";

	private Bridge bridge;

	@Before
	public void launch() {
		bridge = Launch.mainActivity().getBridge();
	}

	/**
	 * options must be a JSON object literal; it is spliced into the message unescaped. The
	 * callbackId is method plus "-1", e.g. "getStoreInfo-1".
	 */
	private JSONObject call(String method, String options) throws Exception {
		MessageHandler androidBridge = (MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge");
		androidBridge.postMessage("{\"type\":\"message\",\"callbackId\":\"" + method + "-1\",\"pluginId\":\"StoreBridge\","
			+ "\"methodName\":\"" + method + "\",\"options\":" + options + "}");
		// The plugin thread runs tasks in order: once this one runs, the call has been answered.
		CountDownLatch answered = new CountDownLatch(1);
		bridge.execute(answered::countDown);
		assertTrue(answered.await(10, TimeUnit.SECONDS));
		// The answer's JavaScript goes through the main looper, so it has to be idled before the
		// shadow records it.
		shadowOf(Looper.getMainLooper()).idle();
		String js = shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
		// The JavaScript is passed as the assertion message, so a failure shows what the bridge
		// actually evaluated.
		assertTrue(js, js.startsWith(FROM_NATIVE) && js.endsWith(")"));
		// Strips the prefix and the final ")". For example, "window.Capacitor.fromNative({...})"
		// becomes "{...}".
		JSONObject answer = new JSONObject(js.substring(FROM_NATIVE.length(), js.length() - 1));
		// The matching callbackId confirms the parsed answer belongs to this call and not to an
		// earlier evaluation.
		assertEquals(method + "-1", answer.getString("callbackId"));
		return answer;
	}

	@Test
	public void getStoreInfoResolvesTheDirectStoreAndPackage() throws Exception {
		// A resolved call carries its result under "data".
		JSONObject data = call("getStoreInfo", "{}").getJSONObject("data");
		assertEquals("direct", data.getString("store"));
		assertEquals("com.prinotia.app", data.getString("packageName"));
	}

	@Test
	public void isBillingReadyResolvesNotReadyWithAReason() throws Exception {
		JSONObject data = call("isBillingReady", "{}").getJSONObject("data");
		assertFalse(data.getBoolean("ready"));
		assertFalse(data.getString("reason").isEmpty());
	}

	@Test
	public void queryPurchasesResolvesNoPurchasesAndNotReady() throws Exception {
		JSONObject data = call("queryPurchases", "{}").getJSONObject("data");
		// Zero purchases, and the reply also reports that billing is not ready.
		assertEquals(0, data.getJSONArray("purchases").length());
		assertFalse(data.getBoolean("ready"));
	}

	@Test
	public void launchPurchaseIsRejectedAsBillingUnavailable() throws Exception {
		JSONObject answer = call("launchPurchase", "{\"productId\":\"pro_yearly\"}");
		// A rejected call has success false, and the reason is given under error.code.
		assertFalse(answer.getBoolean("success"));
		assertEquals("BILLING_UNAVAILABLE", answer.getJSONObject("error").getString("code"));
	}
}
