/*
 * Stand-in for Fortumo's payment request. It takes no payment: its Intent names Fortumo's payment
 * screen and carries the request's values; the game reports a payment's status to the plug-in.
 */
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentRequest {
	private final Intent mIntent;

	private PaymentRequest(Intent intent) {
		mIntent = intent;
	}

	public Intent toIntent(Activity activity) {
		return new Intent(mIntent);
	}

	public static class PaymentRequestBuilder {
		private final Intent mIntent = new Intent("mp.PAYMENT");

		public PaymentRequestBuilder setType(int type) {
			mIntent.putExtra("type", type);
			return this;
		}

		public PaymentRequestBuilder setService(String serviceId, String inAppSecret) {
			mIntent.putExtra("service_id", serviceId).putExtra("inapp_secret", inAppSecret);
			return this;
		}

		public PaymentRequestBuilder setDisplayString(String displayString) {
			mIntent.putExtra("display_string", displayString);
			return this;
		}

		public PaymentRequestBuilder setProductName(String productName) {
			mIntent.putExtra("product_name", productName);
			return this;
		}

		public PaymentRequest build() {
			return new PaymentRequest(new Intent(mIntent));
		}
	}
}
