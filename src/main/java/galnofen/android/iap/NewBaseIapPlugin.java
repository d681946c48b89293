/*
 * Base for in-app purchase plugins. It maps app SKUs to market SKUs from the envars JSON and
 * checks whether a package is installed. It keeps the activity last passed to onResume and makes
 * random transaction IDs. It searches a shared transaction list for pending requests. Subclasses
 * load and save that list through the abstract methods.
 */
package galnofen.android.iap;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.interfaces.IapPlugin;

public abstract class NewBaseIapPlugin extends BasePlugin implements IapPlugin {

	private static final String KEY_SKU = "sku";
	private static final String KEY_SKU_MAPPINGS = "mappings";
	private static final SecureRandom TRANSACTION_ID_RANDOM = new SecureRandom();

	protected Activity currentActivity;
	/**
	 * Holds the current transaction list; the reference itself can be swapped, for example by a
	 * subclass's load.
	 */
	protected AtomicReference<ArrayList<Transaction>> transactions = new AtomicReference<ArrayList<Transaction>>(new ArrayList<Transaction>());

	public boolean hasSku(String sku) {
		return this.getMarketSku(sku) != null;
	}

	/**
	 * Get sku mapping
	 * 
	 * @param sku
	 *            The sku required
	 * @return String value of the sku or null if no mappings
	 */
	public String getMarketSku(String sku) {
		String skuValue = null;
		try {
			// For envars {"sku":{"mappings":{"gold":"g1"}}}, "gold" gives "g1" and "silver" gives
			// null. If "sku" or "mappings" is absent, optJSONObject yields null and the next call
			// throws, which the catch turns into null.
			skuValue = getEnvars().optJSONObject(KEY_SKU).optJSONObject(KEY_SKU_MAPPINGS).optString(sku, null);
		} catch (Exception e) {
		}
		return skuValue;
	}

	/**
	 * Check if a package is available
	 * 
	 * @param packageName
	 *            The require package to check
	 * @return True is available otherwise false
	 */
	protected boolean isPackageAvailable(String packageName) {
		boolean isAvailableMarket = false;
		PackageManager pm = this.getGalnofenContext().getContext().getPackageManager();
		try {
			// Throws when the package is not installed, which the catch maps to false.
			pm.getApplicationInfo(packageName, 0);
			isAvailableMarket = true;
		} catch (Exception e) {
			isAvailableMarket = false;
		}
		return isAvailableMarket;
	}

	@Override
	public void onResume(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public abstract boolean loadTransactions();

	public abstract boolean savdTransactions();

	protected String getLongRandomTransactionId() {
		// The value is signed, so the ID may start with a minus sign, as in "-4821".
		return Long.toString(TRANSACTION_ID_RANDOM.nextLong());
	}

	protected String getIntRandomTransactionId() {
		return Integer.toString(TRANSACTION_ID_RANDOM.nextInt());
	}

	protected Transaction findTransactionByTransactionId(String tranId) {
		for (Transaction transaction : transactions.get()) {
			// Returns only a transaction still in REQUEST state; an ID match in any other state is
			// skipped, giving null if nothing else matches.
			if (transaction.getTransactionId().equals(tranId) && transaction.getTransactionState() == Transaction.TransactionState.REQUEST) {
				return transaction;
			}
		}
		return null;
	}
}
