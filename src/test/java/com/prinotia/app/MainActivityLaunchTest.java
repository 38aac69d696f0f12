package com.prinotia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.prinotia.app.store.StoreBridgePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunchTest {
	@Test
	public void launchLoadsTheStartUrlServedFromPublicWithStoreBridgeRegistered() throws Exception {
		Bridge bridge = Launch.mainActivity().getBridge();
		WebView webView = bridge.getWebView();

		// The plugin is looked up by the id "StoreBridge", the same id the web app's calls carry
		// as pluginId.
		assertTrue(bridge.getPlugin("StoreBridge").getInstance() instanceof StoreBridgePlugin);
		assertEquals("https://localhost", bridge.getAppUrl());
		// The last URL handed to loadUrl must be the app URL itself, with no path added.
		assertEquals(bridge.getAppUrl(), shadowOf(webView).getLastLoadedUrl());

		// The WebView asks for the start URL in its canonical form, with the root path.
		WebResourceResponse page = shadowOf(webView).getWebViewClient()
			.shouldInterceptRequest(webView, Launch.request(bridge.getAppUrl() + "/", true));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Drains the whole response stream, so the check below sees the complete page and not a
		// first chunk.
		page.getData().transferTo(body);
		assertEquals("text/html", page.getMimeType());
		assertTrue(body.toString(StandardCharsets.UTF_8).contains("<title>Prinotia</title>"));
	}
}
