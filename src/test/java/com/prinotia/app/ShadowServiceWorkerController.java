/*
 * Robolectric shadow that swaps ServiceWorkerController.getInstance for one static controller
 * object that keeps the client it is given. The bridge can then set a service-worker client during
 * launch without failing.
 */
package com.prinotia.app;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's WebView service-worker controller, which Robolectric does not provide:
 * it takes the client that the bridge sets and holds it, as the device's controller would.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
	private static final ServiceWorkerController CONTROLLER = new ServiceWorkerController() {
		private ServiceWorkerClient client;

		@Override
		public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
			return null;
		}

		@Override
		public void setServiceWorkerClient(ServiceWorkerClient client) {
			this.client = client;
		}
	};

	/**
	 * Returns the same object on every call, so all callers in a run share one controller and its
	 * stored client.
	 */
	@Implementation
	protected static ServiceWorkerController getInstance() {
		return CONTROLLER;
	}
}
