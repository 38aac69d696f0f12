/*
 * Tests the reserved "/__prinotia_retry" path. A main-frame request for exactly that path, on any
 * host and with any query, makes the client reload the bridge's start URL. The reload is posted to
 * the main looper, so each test idles the looper before it checks the last loaded URL. Iframe
 * requests and other paths pass on unchanged.
 */
package com.prinotia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.getcapacitor.Bridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RetryPathTest {
	// A page the web app moved on to; a reload replaces it with the start URL.
	private static final String OTHER_PAGE = "https://localhost/offline.html";

	private Bridge bridge;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void launch() {
		bridge = Launch.mainActivity().getBridge();
		webView = bridge.getWebView();
		client = shadowOf(webView).getWebViewClient();
		// Moves the WebView off the start URL first, so a reload shows up as the last loaded URL
		// going back to the app URL.
		webView.loadUrl(OTHER_PAGE);
	}

	@Test
	public void mainFrameNavigationToRetryPathOnAnyHostReloadsTheStartUrl() {
		// true tells the WebView not to load the URL itself. The host is example.com and the query
		// is attempt=2, and neither stops the match.
		assertTrue(client.shouldOverrideUrlLoading(webView,
			Launch.request("https://example.com/__prinotia_retry?attempt=2", true)));
		// Runs the reload that the client posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(bridge.getAppUrl(), shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void interceptedMainFrameRetryRequestAnswersAnEmptyPageAndReloads() throws Exception {
		// The WebView asks for resources off the UI thread.
		AtomicReference<WebResourceResponse> response = new AtomicReference<>();
		Thread io = new Thread(() -> response.set(client.shouldInterceptRequest(webView,
			Launch.request("https://localhost/__prinotia_retry?attempt=3", true))));
		io.start();
		io.join();
		// The request has been answered, but the last URL is still OTHER_PAGE. The reload is
		// queued on the main looper rather than done on the calling thread.
		assertEquals(OTHER_PAGE, shadowOf(webView).getLastLoadedUrl());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("text/html", response.get().getMimeType());
		// read() gives -1 at once: the page that answers the retry request has an empty body.
		assertEquals(-1, response.get().getData().read());
		assertEquals(bridge.getAppUrl(), shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void iframeRequestsAndOtherPathsPassOnWithoutReloading() {
		// Not main frame: false, even though the path matches.
		assertFalse(client.shouldOverrideUrlLoading(webView,
			Launch.request("https://localhost/__prinotia_retry", false)));
		// The trailing slash makes the path "/__prinotia_retry/", which does not match.
		assertFalse(client.shouldOverrideUrlLoading(webView,
			Launch.request("https://localhost/__prinotia_retry/", true)));
		assertFalse(client.shouldOverrideUrlLoading(webView,
			Launch.request("https://localhost/settings", true)));
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, OTHER_PAGE is still the last URL, so none of the three requests queued a
		// reload.
		assertEquals(OTHER_PAGE, shadowOf(webView).getLastLoadedUrl());
	}
}
