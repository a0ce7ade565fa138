/*
 * Relays the results of the payment plug-ins to one game-side listener. The game registers itself
 * once, and each plug-in's pay result or product list is passed on unchanged.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;
import java.util.List;

public class IAPWrapper {
	// the game's side, which receives every result of the plug-ins
	public interface IAPResultListener {
		public void onPayResult(InterfaceIAP adapter, int ret, String msg);

		public void onRequestProduct(InterfaceIAP adapter, int ret, List<Hashtable<String, String>> products);
	}

	/**
	 * Every plug-in shares this one static listener. Until setResultListener runs, both forwarding
	 * methods throw NullPointerException, and a later registration replaces an earlier one.
	 */
	private static IAPResultListener mListener = null;

	public static void setResultListener(IAPResultListener listener) {
		mListener = listener;
	}

	public static void onPayResult(InterfaceIAP adapter, int ret, String msg) {
		mListener.onPayResult(adapter, ret, msg);
	}

	public static void onRequestProduct(InterfaceIAP adapter, int ret, List<Hashtable<String, String>> products) {
		mListener.onRequestProduct(adapter, ret, products);
	}
}
