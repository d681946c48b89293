/*
 * Picks the in-app purchase plugin for the app's store and routes purchase requests to it.
 * getIapPlugin reads the store name from the API header JSON and looks the plugin up by that name.
 * isSkuAvailable and requestPurchase build on it, so one purchase request resolves the plugin
 * twice. Problems are reported to the listener through IapFailed instead of being thrown.
 */
package galnofen.android.iap;

import android.content.Context;

import galnofen.android.core.Galnofen;
import galnofen.android.core.api.ApiHeader;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.Listeners.IapListener;
import galnofen.android.core.plugin.interfaces.IapPlugin;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Shared single instance; getInstance boots Galnofen on every call before returning it.
 */
public class IapManager {

	private static final IapManager IAPMANAGER = new IapManager();

	private Logger log = new Logger(IapManager.class);

	public void init() {

	};

	public void requestPurchase(String sku, IapListener iapListener) {
		try {
			// All three conditions must hold; with a null listener nothing is requested or
			// reported.
			if (isSkuAvailable(sku) && iapListener != null && Galnofen.INSTANCE.isOnline()) {
				getIapPlugin().requestPurchase(sku, iapListener);
			} else if (iapListener != null) {
				iapListener.IapFailed(new GalnofenException("not online, not available, invalid sku, no iap plugin, no listener or no tester app"), sku);
			}
		} catch (Exception e) {
			if (iapListener != null) {
				iapListener.IapFailed(new GalnofenException(e), sku);
			}
		}
	}

	public IapPlugin getIapPlugin() {
		IapPlugin iapPlugin = null;
		try {
			String apiHeader = new ApiHeader(Galnofen.INSTANCE.getPluginManager().getPluginContext().getGalnofenContext()).get();
			JSONObject jsonObject = new JSONObject(apiHeader).getJSONObject("app");
			String appStore = jsonObject.getString("appStore");
			// One store name maps to a plugin of the same name; any other store, say "store", is
			// looked up as "storeiap".
			if (appStore.equals("entaz")) {
				iapPlugin = (IapPlugin) Galnofen.INSTANCE.getPluginManager().getPlugin(appStore);
			} else {
				iapPlugin = (IapPlugin) Galnofen.INSTANCE.getPluginManager().getPlugin(appStore + "iap");
			}
		} catch (Exception e) {
			log.d(e);
		}
		return iapPlugin;
	}

	public boolean isSkuAvailable(String sku) {
		IapPlugin iapPlugin = getIapPlugin();
		return (iapPlugin != null && iapPlugin.isSkuAvailable(sku));
	}

	public static IapManager getInstance(Context context) {
		// Boot runs on each call, before the shared instance is handed out.
		Galnofen.boot(context);
		return IAPMANAGER;
	}

	public void onEnvarsChange() {

	}
}
