/*
 * Stand-in for Fortumo's payment request. It takes no payment: its Intent names Fortumo's payment
 * screen and carries the request's values; the game reports a payment's status to the plug-in.
 */
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentRequest {
	private final int mType;
	private final String mServiceId;
	private final String mInAppSecret;
	private final String mDisplayString;
	private final String mProductName;

	private PaymentRequest(PaymentRequestBuilder builder) {
		mType = builder.mType;
		mServiceId = builder.mServiceId;
		mInAppSecret = builder.mInAppSecret;
		mDisplayString = builder.mDisplayString;
		mProductName = builder.mProductName;
	}

	public Intent toIntent(Activity activity) {
		return new Intent("mp.PAYMENT").putExtra("type", mType).putExtra("service_id", mServiceId)
				.putExtra("inapp_secret", mInAppSecret).putExtra("display_string", mDisplayString)
				.putExtra("product_name", mProductName);
	}

	public static class PaymentRequestBuilder {
		private int mType;
		private String mServiceId;
		private String mInAppSecret;
		private String mDisplayString;
		private String mProductName;

		public PaymentRequestBuilder setType(int type) {
			mType = type;
			return this;
		}

		public PaymentRequestBuilder setService(String serviceId, String inAppSecret) {
			mServiceId = serviceId;
			mInAppSecret = inAppSecret;
			return this;
		}

		public PaymentRequestBuilder setDisplayString(String displayString) {
			mDisplayString = displayString;
			return this;
		}

		public PaymentRequestBuilder setProductName(String productName) {
			mProductName = productName;
			return this;
		}

		public PaymentRequest build() {
			return new PaymentRequest(this);
		}
	}
}
