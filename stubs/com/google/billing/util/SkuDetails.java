/* Stand-in for the in-app billing helper's product details: one entry of the store's catalog. */
package com.google.billing.util;

import org.json.JSONObject;

public class SkuDetails {
	private final JSONObject mJson;

	SkuDetails(JSONObject json) {
		mJson = json;
	}

	public String getSku() {
		return mJson.optString("productId");
	}

	public String getTitle() {
		return mJson.optString("title");
	}

	public String getPrice() {
		return mJson.optString("price");
	}

	public String getDescription() {
		return mJson.optString("description");
	}
}
