/*
 * Stand-in for the in-app billing helper's inventory: the catalog's details of the SKUs asked for.
 * Nothing is bought through the stand-in, so it never holds a purchase.
 */
package com.google.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	/**
	 * Always false here; Google's Inventory reports the purchases the user owns.
	 */
	public boolean hasPurchase(String sku) {
		return false;
	}

	public Purchase getPurchase(String sku) {
		return null;
	}

	@Override
	public String toString() {
		return "Inventory: " + mSkuMap.keySet() + ", no purchases";
	}
}
