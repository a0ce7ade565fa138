/*
 * Contract for each payment plug-in. The game configures it from a string table and then pays with
 * another; results come back through IAPWrapper, not as return values.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceIAP {
	public void configDeveloperInfo(Hashtable<String, String> cpInfo);

	public void payForProduct(Hashtable<String, String> cpInfo);

	public void setDebugMode(boolean isDebugMode);

	public String getSDKVersion();

	public String getPluginVersion();

	public boolean canRequestProducts();

	public String getPayReceipt();
}
