/*
 * Bridges the plugin's IAP interface to the mp.PaymentRequest SDK. configDeveloperInfo reads three
 * credentials and posts initSDK to the main thread, which creates the shared request builder and
 * stores the credentials in static fields. payForProduct later fills that builder and hands the
 * built request to makePayment, which starts the SDK's payment activity. Outcomes are pushed in
 * through the static payResult, and getPrice/getCurrency feed the receipt string. The builder only
 * exists after initSDK has run, so configuration must come before any payment.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.util.Log;

import java.util.Hashtable;

import mp.PaymentRequest;

public class FortumoInApp implements InterfaceIAP {
	protected static String TAG = "FortumoInApp";
	private static String Inapp_Secret = "";
	private static String Service_Id = "";
	private static String Display_Str = "";
		
	private static String PRICE = "";
	private static String CURRENCY = "";
	
	/**
	 * Last instance constructed; the static payResult reports through it, so only the newest
	 * adapter receives results.
	 */
	private static FortumoInApp mAdapter = null;
	private static boolean isDebug = false;
	
	private static final int REQUEST_CODE = 1234;
	/**
	 * Created once in initSDK and reused for every payment, so each request overwrites the
	 * previous product name on the same builder.
	 */
	PaymentRequest.PaymentRequestBuilder builder;
	
	private Activity mActivity = null;
	
	public FortumoInApp(Activity context){
		mActivity = context;
		mAdapter = this;
	}
	
	protected static void LogE(String msg, Exception e){
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}
	
	protected static void LogD(String msg){
		if(isDebug){
			Log.d(TAG, msg);
		}
	}
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo invoked!");
		// A key absent from cpInfo yields null, and that null is stored as the credential.
		final String inapp_secret = cpInfo.get("inapp_secret");
		final String service_id = cpInfo.get("service_id");
		final String display_str = cpInfo.get("display_str");
		
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				initSDK(service_id, inapp_secret, display_str);
			}
		});
	}
	
	public void initSDK(String serviceid, String inappsecret, String displaystr)
	{	
		builder = new PaymentRequest.PaymentRequestBuilder();  //创建交易对象，为后续发起支付做准备
		Inapp_Secret = inappsecret;
		Service_Id = serviceid;
		Display_Str = displaystr;
		builder.setType(0);  //设置计价方式
	}

	@Override
	public void payForProduct(Hashtable<String, String> cpInfo) {
		LogD("payForProduct invoked!");
		final String order = cpInfo.get("productOrder");
		
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// Credentials are applied from the static fields on each payment, so a later
				// configDeveloperInfo takes effect on the next purchase; the product name is the
				// raw productOrder value.
				builder.setService(Service_Id, Inapp_Secret);
				builder.setDisplayString(Display_Str);
				builder.setProductName(order);
				// makePayment posts a second runnable, so the activity starts only after this one
				// returns.
				makePayment(builder.build());
			}
		});
	}

	protected final void makePayment(final PaymentRequest payment){ 
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// Opens the payment screen built from the request; no outcome is returned through
				// this call.
				mActivity.startActivity(payment.toIntent(mActivity));
			}
		});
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

	public static void payResult(int ret, String msg){
		IAPWrapper.onPayResult(mAdapter, ret, msg);
		LogD("FortumoInApp result : " + ret + " msg : " + msg);
	}
	
	@Override
	public boolean canRequestProducts() {
		return false;
	}

	/**
	 * Despite the getter-style name, this stores the value used by getPayReceipt.
	 */
	public static void getPrice(String price) {
		PRICE = price;
	}
	
	public static void getCurrency(String currency) {
		CURRENCY = currency;
	}
	
	@Override
	public String getPayReceipt() {
		// Values are concatenated unquoted, e.g. price 0.99 and currency EUR give
		// {"price":0.99,"curreny":EUR}; before any setter runs both fields are empty.
		return "{\"price\":"+PRICE+",\"curreny\":"+CURRENCY+"}";
	}
}
