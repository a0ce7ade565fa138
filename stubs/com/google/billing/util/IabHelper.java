/*
 * Stand-in for Google Play's in-app billing helper. It talks to no store: setup always succeeds,
 * the purchase screen is an Intent started for a result, the products come from the JSON catalog
 * named by the system property iab.catalog, and nothing is ever bought through it.
 */
package com.google.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static final String ACTION_PURCHASE = "com.google.billing.util.PURCHASE";
	private static final String EXTRA_SKU = "sku";
	private static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Reports success at once and binds to nothing, unlike Google's IabHelper, whose setup binds
	 * to the Play billing service and reports when connected, possibly failing.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		String purchaseData = data == null ? null : data.getStringExtra(EXTRA_PURCHASE_DATA);
		if (resultCode == Activity.RESULT_OK && purchaseData != null) {
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(purchaseData));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(-1006, "Unknown purchase response."), null);
		}
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * Answers synchronously on the caller's thread, whereas Google's IabHelper queries on a
	 * background thread and posts the result back.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		String catalog = System.getProperty("iab.catalog");
		if (querySkuDetails && catalog != null) {
			try {
				JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(catalog)),
						StandardCharsets.UTF_8));
				for (int i = 0; i < products.length(); i++) {
					JSONObject product = products.getJSONObject(i);
					if (moreSkus.contains(product.getString("productId"))) {
						inventory.addSkuDetails(new SkuDetails(product));
					}
				}
			} catch (Exception e) {
				listener.onQueryInventoryFinished(new IabResult(-1003, "Error refreshing inventory: " + e), null);
				return;
			}
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume."));
	}
}
