/*
 * Drives Google Play purchases through IabHelper. configDeveloperInfo maps keys Item1..ItemN to
 * SKUs, then initSDK creates the static helper and starts async setup, which sets isSetupSuccess.
 * payForProduct resolves an Item key to its SKU and launches the purchase flow. The activity
 * result is routed by GooglePlayActivityEventListener back to the helper, which calls
 * mPurchaseFinishedListener; that stores the purchase and consumes it, and
 * mConsumeFinishedListener reports the final code. rePay consumes the first already-owned item,
 * and requestproduct fills TProductList for getProducts. Listeners share the static mHelper,
 * PurchaseInfo and receipt.
 */
package org.cocos2dx.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.billing.util.IabHelper;
import com.google.billing.util.IabResult;
import com.google.billing.util.Inventory;
import com.google.billing.util.Purchase;
import com.google.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GooglePlayBilling implements InterfaceIAP {
	protected static String TAG = "GooglePlayBilling";
	/**
	 * Matched in onActivityResult so only the purchase flow's result is forwarded to the helper.
	 */
	static final int RC_REQUEST = 10001; // 购买流程的请求码
	protected static IabHelper mHelper = null; // google内购帮助类
	private static GooglePlayBilling mAdapter = null;
	private static String receipt = "";
	/**
	 * Set only by a successful setup callback; payForProduct reports a cancel while it is false.
	 */
	private static boolean isSetupSuccess = false;

	private static boolean isDebug = false;
	private Context mContext = null;
	/**
	 * Purchase waiting to be consumed, written by the purchase and inventory listeners and read by
	 * ConsumeProduct.
	 */
	private static Purchase PurchaseInfo;

	// productId
	List<Hashtable<String, String>> TProductList = new ArrayList<Hashtable<String, String>>();

	/**
	 * Maps "Item1".."ItemN" to the configured SKU; payForProduct and the inventory scans look SKUs
	 * up by these keys.
	 */
	Hashtable<String, String> ProductOrderList = new Hashtable<String, String>();

	/**
	 * SKU list passed to requestproduct's detail query.
	 */
	List<String> additionalSkuList = new ArrayList<String>();

	public GooglePlayBilling(Context context) {
		mContext = context;
		mAdapter = this;
		// Without this registration the purchase activity's result would never reach mHelper and
		// no purchase callback would fire.
		PluginWrapper.getActivityEventListener().addListener(
				new GooglePlayActivityEventListener());
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo invoked!");
		final String licenseKey = cpInfo.get("Key");
		String item_count = cpInfo.get("ItemCount");
		// A missing or non-numeric ItemCount makes parseInt throw NumberFormatException before
		// initSDK is scheduled.
		int ItemCount = Integer.parseInt(item_count);

		// One-based, e.g. ItemCount 2 reads Item1 and Item2 into both collections.
		for (int i = 1; i <= ItemCount; i++) {
			String item_key = cpInfo.get("Item" + i);
			ProductOrderList.put("Item" + i, item_key);
			additionalSkuList.add(item_key);
		}

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				initSDK(licenseKey);
			}
		});
	}

	public void initSDK(String base64EncodedPublicKey) {

		// Create the helper, passing it our context and the public key to
		// verify
		// signatures with
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(mContext, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// A failed setup returns silently, leaving isSetupSuccess false so later payments
				// take payForProduct's not-set-up branch.
				if (!result.isSuccess()) {
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				isSetupSuccess = true;
				Log.d(TAG, "Setup successful.");
			}
		});
	}

	public void requestpuchasedproduct() {
		Log.d(TAG,
				"---------------------------------requestpuchasedproduct-------------------.");
		if (mHelper == null) {
			Log.d(TAG,
					"---------------------------------mHelper == null-------------------.");
			return;
		}

		// Plain inventory query without SKU details; it only needs to know which items are owned.
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG,
					"---------------------------------onQueryInventoryFinished-------------------.");
			if (result.isFailure()) {
				Log.d(TAG,
						"---------------------------------onQueryInventory failed-------------------.");

			} else {
				Log.d(TAG,
						"---------------------------------onQueryInventory success-------------------.");
				Log.d(TAG,
						inventory.toString());

				// consume the first owned but not yet consumed item, if any
				boolean HasProNotComsumed = false;

				// Checks the fixed keys Item1..Item7 regardless of ItemCount, and stops at the
				// first owned item.
				for (int i = 1; i <= 7; i++) {
					Log.d(TAG, "SKU_" + i);
					String key = "Item" + i;
					String order = ProductOrderList.get(key);
					if (inventory.hasPurchase(order)) {
						Log.d(TAG, "inventory hasPurchase");
						PurchaseInfo = inventory.getPurchase(order);
						// The consume result, not this loop, reports success or failure to the
						// wrapper.
						mHelper.consumeAsync(PurchaseInfo,
								mConsumeFinishedListener);
						HasProNotComsumed = true;
						break;
					}
				}

				if (HasProNotComsumed == false) {
					// Reported as code 1 when none of the scanned items is owned.
					payResult(1, "no purchase to consume");
				}
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			productRequested(inventory);
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				payResult(1, "error");
				return;
			}

			if (result.isFailure()) {
				// A -1005 response is reported as code 2 (cancel); any other failure is code 1.
				if (result.getResponse() == -1005) {
					payResult(2, "user canceled");
					return;
				} else {
					payResult(1, "pay failed");
					return;
				}
			}

			Log.d(TAG, "Purchase successful.");

			// Stored so ConsumeProduct, which runs later on the main thread, consumes this
			// purchase.
			PurchaseInfo = purchase;

			receipt = purchase.toReceipt();

			// Success is reported only after consumption finishes, via mConsumeFinishedListener.
			ConsumeProduct();
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consume successful.");

			// On success the receipt is rebuilt from the consumed purchase before code 0 is
			// reported.
			if (result.isSuccess()) {
				receipt = purchase.toReceipt();
				payResult(0, "Comsumed succeed");
			} else {
				payResult(1, "Comsumed failed");
			}

		}
	};

	public void requestproduct() {
		// Requests details for additionalSkuList; mHelper is only non-null after initSDK has run.
		mHelper.queryInventoryAsync(true, additionalSkuList,
				mQueryFinishedListener);
	}

	private void productRequested(Inventory inventory) {
		// Each call appends to TProductList without clearing it, so repeated queries add repeated
		// entries.
		for (int i = 1; i <= 7; i++) {
			String key = "Item" + i;
			String order = ProductOrderList.get(key);
			SkuDetails detail = inventory.getSkuDetails(order);
			if (detail != null) {
				String id = detail.getSku();
				String name = detail.getTitle();
				String price = detail.getPrice();
				String desc = detail.getDescription();
				// Filled from the same getPrice value as productPrice.
				String pricelocal = detail.getPrice();

				// add product info
				Hashtable<String, String> info = new Hashtable<String, String>();
				info.put("productId", id);
				info.put("productName", name);
				info.put("productPrice", price);
				info.put("productDesc", desc);
				info.put("productLocalPrice", pricelocal);

				TProductList.add(info);
			}
		}
	}

	@Override
	public void payForProduct(Hashtable<String, String> cpInfo) {
		LogD("payForProduct invoked!");
		String order_title = cpInfo.get("productOrder");
		// productOrder is an Item key, not a SKU, e.g. "Item2" resolves to the second configured
		// SKU.
		String order = ProductOrderList.get(order_title);
		if (isSetupSuccess == true) {
			PluginWrapper.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					// Launched with an empty developer payload; the outcome arrives through
					// onActivityResult and mPurchaseFinishedListener.
					mHelper.launchPurchaseFlow((Activity) mContext, order,
							RC_REQUEST, mPurchaseFinishedListener, "");
				}
			});
		} else {
			PluginWrapper.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					complain("Google Service not set up!");
					// An unfinished setup is reported as code 2, the same code as a user cancel.
					payResult(2, "user canceled");
				}
			});

		}

	}

	public void ConsumeProduct() {
		Log.d(TAG,
				"---------------------------ConsumeProduct.--------------------------------------");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Reads PurchaseInfo when the runnable executes, not when it is posted.
				mHelper.consumeAsync(PurchaseInfo, mConsumeFinishedListener);
			}
		});
	}

	/**
	 * Codes used in this class: 0 consumed, 1 failure, 2 cancel or not set up.
	 */
	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mAdapter, ret, msg);
		LogD("GooglePlayBilling result : " + ret + " msg : " + msg);
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		isDebug = isDebugMode;
	}

	@Override
	public String getSDKVersion() {
		return "2.2.1";
	}

	@Override
	public String getPluginVersion() {
		return "0.2.0";
	}

	private void complain(String message) {
		Log.e(TAG, "**** GooglePalyBilling Error: " + message);
		alert("Error: " + message);
	}

	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	@Override
	public boolean canRequestProducts() {
		return false;
	}

	@SuppressLint("NewApi")
	private static final class GooglePlayActivityEventListener extends
			ActivityEventListener {
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == RC_REQUEST) {
				Log.d(TAG, "Purchase finished.");
				Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode
						+ "," + data);
				if (mHelper != null) {
					// Pass on the activity result to the helper for handling
					if (!mHelper.handleActivityResult(requestCode, resultCode,
							data)) {
						Log.d(TAG,
								"!mHelper.handleActivityResult(requestCode, resultCode, data).");
						// A result the helper does not recognise is reported as a cancel.
						payResult(2, "user canceled");
					} else {
						Log.d(TAG, "onActivityResult handled by IABUtil.");
					}
				}
			}
		}
	}

	public boolean havePreparedProducts() {
		// True once productRequested has added at least one SKU's details.
		if (TProductList.size() == 0) {
			return false;
		}
		return true;
	}

	public void getProducts() {
		// Hands over the accumulated list; havePreparedProducts tells whether requestproduct has
		// filled it yet.
		IAPWrapper.onRequestProduct(mAdapter, 4, TProductList);
	}

	@Override
	public String getPayReceipt() {
		return receipt;
	}

	/**
	 * Posts the owned-item scan to the main thread, which consumes the first owned item or reports
	 * code 1.
	 */
	public void rePay() {
		Log.d(TAG,
				"---------------------------------rePay-------------------.");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				requestpuchasedproduct();
			}
		});

	}
}
