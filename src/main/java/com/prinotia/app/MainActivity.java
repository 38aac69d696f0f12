/*
 * Hosts the web app in a Capacitor bridge with the StoreBridge plugin registered, then swaps in a
 * web view client that watches for main-frame requests to a fixed retry path. The navigation hook
 * and the request-interception hook both test that same path, and any other request goes to the
 * default bridge client.
 */
package com.prinotia.app;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.prinotia.app.store.StoreBridgePlugin;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebViewClient;

import java.io.ByteArrayInputStream;

public class MainActivity extends BridgeActivity {
	private static final String RETRY_PATH = "/__prinotia_retry";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		registerPlugin(StoreBridgePlugin.class);
		super.onCreate(savedInstanceState);
		// A main-frame request to the retry path reloads the app's start URL.
		bridge.setWebViewClient(new BridgeWebViewClient(bridge) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (isRetry(request)) {
					reloadApp();
					return true;
				}
				return super.shouldOverrideUrlLoading(view, request);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				if (isRetry(request)) {
					reloadApp();
					// An empty HTML body is returned so the retry URL itself shows nothing while
					// the queued reload runs.
					return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(new byte[0]));
				}
				return super.shouldInterceptRequest(view, request);
			}
		});
	}

	private boolean isRetry(WebResourceRequest request) {
		Uri url = request.getUrl();
		// Only the path is compared, so any host or query matches, while a subframe or image
		// request to /__prinotia_retry does not.
		return request.isForMainFrame() && RETRY_PATH.equals(url.getPath());
	}

	private void reloadApp() {
		// WebView must be touched on the UI thread, and shouldInterceptRequest is called off it.
		runOnUiThread(() -> {
			WebView webView = getBridge().getWebView();
			webView.stopLoading();
			webView.loadUrl(getBridge().getAppUrl());
		});
	}
}
