/*
 * Adapts the plugin's IAP interface to the MOLPayment client. configDeveloperInfo posts initSDK to
 * the main thread, which creates molPayment from a secret key and application code. payForProduct
 * then dispatches on payType to a pin-card or wallet payment; each builds an input Bundle and
 * registers a listener whose result string SendPayResult maps to wrapper codes. Only the wallet
 * path records price and currency for getPayReceipt. molPayment is null until configuration has
 * run.
 */
package org.cocos2dx.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

import java.util.Hashtable;

public class MOLPoints implements InterfaceIAP{
	protected static String TAG = "MOLPoints";
	private static MOLPoints mAdapter = null;

	private Context mContext = null;
	private static String PRICE = null;
	private static String CURRENCY = null;
	private static boolean isDebug = false;
	
	//MOL支付客户端
	MOLPayment molPayment;
	
	//MOL接口返回错误码
	static final String Result_Success = "A10000";
	/**
	 * Result strings compared in SendPayResult; each maps to its own wrapper code.
	 */
	static final String Result_TimeOut = "A10001";
	static final String Result_User_CancelPayment = "A10002";
	
	public MOLPoints(Context context){
		mContext = context;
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
		final String Secret_Key = cpInfo.get("SecretKey");
		final String Application_Code = cpInfo.get("ApplicationCode");
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				initSDK(Secret_Key, Application_Code);
			}
		});
	}
	
	//初始化
	public void initSDK(String secretkey, String applicationcode)
	{
		molPayment = new MOLPayment(mContext, secretkey, applicationcode);
	}

	@Override
	public void payForProduct(Hashtable<String, String> cpInfo) {
		LogD("payForProduct invoked!");
		final String order = cpInfo.get("productOrder");
    	// A payType other than "pin" or "wallet" starts no payment and reports nothing; a missing
    	// one makes type.equals throw inside the runnable.
    	final String type = cpInfo.get("payType");
    	final String price = cpInfo.get("productPrice");
    	final String name = cpInfo.get("productName");
						
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(type.equals("pin"))
				{
					onPinPay(order);//pin卡支付
				}
				else if(type.equals("wallet"))
				{
					onWalletPay(order, price, name);//网络账户支付
				}
			}
			
		});
	}
	
	//pin卡支付
	private void onPinPay(String order)
	{
		Bundle inputBundle = new Bundle();
		inputBundle.putString("referenceId", order);//"referenceId":参考号，每笔交易的唯一编号
		try {
			molPayment.pinPay(mContext, inputBundle, new PaymentListener() {
				
				@Override
				public void onBack(int action, Bundle outputBundle) {
					// The listener reads "result" and "resultInfo" from the returned Bundle and
					// forwards them for mapping.
					SendPayResult(outputBundle.getString("result"), outputBundle.getString("resultInfo"));
				}
			});                               
		}                                            
		catch(Exception e)                           
		{                                            
			// A thrown exception is only shown in a dialog; no payResult is sent for it.
			showInfo(e.getMessage());                
		}
	}
	
	private void SendPayResult(String result, String resultinfo)
	{
		// The constant is on the left so a null result falls through to the failure code 1.
		if(Result_Success.equals(result))
		{
			payResult(0, resultinfo); // 购买成功
		}
		else if(Result_TimeOut.equals(result))
		{
			payResult(3, resultinfo); // 购买超时
		}
		else if(Result_User_CancelPayment.equals(result))
		{
			payResult(2, resultinfo); // 用户取消
		}
		else
			payResult(1, resultinfo); // 购买失败
	}
	
	 //网络账户支付
	private void onWalletPay(String order, String price, String name)//网络账户支付
    {
		Bundle inputBundle = new Bundle();
		inputBundle.putString("referenceId", order);             //通用支付参数列表
		// Converts dollars to rounded cents, e.g. "1.99" becomes 198.99998 + 0.5, truncated to
		// 199; a non-numeric price throws here, outside the try.
		inputBundle.putLong("amount", (int)((Float.parseFloat(price)*100)+0.5));                        //通用支付参数列表
		inputBundle.putString("currencyCode", "USD");       //通用支付参数列表
		inputBundle.putString("description", name);            //通用支付参数列表
		
		// Recorded before the outcome is known, so the receipt reflects the last attempted wallet
		// payment whether or not it succeeded.
		PRICE = price;
		CURRENCY = "USD";
		
		try {
			molPayment.walletPay(mContext, inputBundle, new PaymentListener() {
				
				@Override
				public void onBack(int action, Bundle outputBundle) {
					SendPayResult(outputBundle.getString("result"), outputBundle.getString("resultInfo"));
				}
			});                               
		}                                            
		catch(Exception e)                           
		{                                            
			showInfo(e.getMessage());          
		}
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

	private void showInfo(String con)
    {
        new AlertDialog.Builder(mContext)
                        .setTitle("Payment Result")
                        .setMessage(con)
                        .setPositiveButton("OK", null)
                        .show();
    }
	
	/**
	 * Codes sent to the wrapper: 0 success, 1 failure, 2 cancel, 3 timeout.
	 */
	private static void payResult(int ret, String msg){
		IAPWrapper.onPayResult(mAdapter, ret, msg);
		LogD("MOLPayResult result : " + ret + " msg : " + msg);
	}
	
	@Override
	public boolean canRequestProducts() {
		return false;
	}

	@Override
	public String getPayReceipt() {
		// Before any wallet payment both fields are null, giving {"price":null,"curreny":null};
		// pin payments never change them.
		return "{\"price\":"+PRICE+",\"curreny\":"+CURRENCY+"}";
	}
}
