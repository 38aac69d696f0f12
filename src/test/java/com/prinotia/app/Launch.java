/*
 * Checks that a launcher start of MainActivity brings up a Capacitor bridge. The bridge must have
 * the StoreBridge plugin registered and must load its app URL. It must also serve the start page's
 * HTML through the WebView client's request interception.
 */
package com.prinotia.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/** Launches MainActivity as Android does, and builds the requests that the WebView hands its client. */
public final class Launch {
	private Launch() {}

	/**
	 * Must be called inside a Robolectric test. Each call builds a new activity with its own
	 * bridge, so tests do not share a bridge.
	 */
	public static MainActivity mainActivity() {
		// The device's WebView, which the bridge checks before it loads the start URL.
		PackageInfo webView = new PackageInfo();
		webView.packageName = "com.google.android.webview";
		webView.versionName = "120.0.6099.230";
		ShadowWebView.setCurrentWebViewPackage(webView);
		// A main/launcher intent, the same one the home screen sends, so the activity takes its
		// normal start path.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() drives the activity through create, start and resume, so the bridge and its
		// WebView exist once this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Every request is a GET with no gesture and no redirect. Only the URL and the main-frame flag
	 * vary.
	 */
	public static WebResourceRequest request(String url, boolean forMainFrame) {
		// Parsed once, so getUrl returns the same Uri instance on every call.
		Uri uri = Uri.parse(url);
		return new WebResourceRequest() {
			@Override public Uri getUrl() { return uri; }
			@Override public boolean isForMainFrame() { return forMainFrame; }
			@Override public boolean isRedirect() { return false; }
			@Override public boolean hasGesture() { return false; }
			@Override public String getMethod() { return "GET"; }
			// A fresh empty map on each call, so a client that changes it affects nothing else.
			@Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
		};
	}
}
