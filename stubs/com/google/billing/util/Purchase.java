/* Stand-in for the in-app billing helper's purchase: the store's purchase JSON, which is its receipt. */
package com.google.billing.util;

public class Purchase {
	private final String mOriginalJson;

	public Purchase(String json) {
		mOriginalJson = json;
	}

	public String toReceipt() {
		return mOriginalJson;
	}
}
