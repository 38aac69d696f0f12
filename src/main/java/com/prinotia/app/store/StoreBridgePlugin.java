/*
 * Exposes four bridge methods to the web layer, each settled at once without contacting any
 * billing service: store info resolves with the flavor name and package, readiness and purchase
 * queries resolve as not ready, and purchase launches reject.
 */
package com.prinotia.app.store;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Store bridge for the 'direct' flavor.
 * Answers the web app's bridge calls with a "not available" billing state.
 */
@CapacitorPlugin(name = "StoreBridge")
public class StoreBridgePlugin extends Plugin {

    @PluginMethod
    public void getStoreInfo(PluginCall call) {
        JSObject res = new JSObject();
        res.put("store", "direct");
        // Reports the running app's package name, for example com.prinotia.app in this build.
        res.put("packageName", getContext().getPackageName());
        call.resolve(res);
    }

    @PluginMethod
    public void isBillingReady(PluginCall call) {
        JSObject res = new JSObject();
        res.put("ready", false);
        res.put("reason", "in-app billing is not available in this build");
        call.resolve(res);
    }

    @PluginMethod
    public void launchPurchase(PluginCall call) {
        // The second argument is the error code the web caller receives alongside the message.
        call.reject(
            "In-app billing is not available in this build",
            "BILLING_UNAVAILABLE"
        );
    }

    @PluginMethod
    public void queryPurchases(PluginCall call) {
        JSObject res = new JSObject();
        // An empty array is sent instead of omitting the key, so callers reading purchases get a
        // list.
        res.put("purchases", new JSArray());
        res.put("ready", false);
        call.resolve(res);
    }
}
