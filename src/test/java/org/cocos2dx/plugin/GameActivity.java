/*
 * Test activity in the role of the game. On create it becomes IAPWrapper's listener, it forwards
 * activity results to the plug-ins through PluginWrapper's shared dispatcher, and it records each
 * plug-in result as text that the tests compare.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** Stands for the game's activity: it hands activity results to the plug-ins and keeps their results. */
public class GameActivity extends Activity implements IAPWrapper.IAPResultListener {
	final List<String> results = new ArrayList<String>();
	List<Hashtable<String, String>> products;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// IAPWrapper keeps a single static listener, so each newly built activity takes over from
		// the one before.
		IAPWrapper.setResultListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginWrapper.getActivityEventListener().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPayResult(InterfaceIAP adapter, int ret, String msg) {
		// Records the simple class name, the code and the message, e.g. "MOLPoints 0 info A10000".
		results.add(adapter.getClass().getSimpleName() + " " + ret + " " + msg);
	}

	@Override
	public void onRequestProduct(InterfaceIAP adapter, int ret, List<Hashtable<String, String>> products) {
		results.add(adapter.getClass().getSimpleName() + " " + ret + " " + products);
		// Keeps the last product list, so a test can compare its entries on their own.
		this.products = products;
	}
}
