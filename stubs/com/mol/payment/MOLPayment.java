/*
 * Stand-in for MOL's payment client. It takes no payment: a request without a referenceId is
 * refused, and every other one is answered with a failure saying that no payment was made.
 */
package com.mol.payment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class MOLPayment {
	public MOLPayment(Context context, String secretKey, String applicationCode) {
	}

	public void pinPay(Context context, Bundle inputBundle, PaymentListener listener) {
		pay(1, inputBundle, listener);
	}

	public void walletPay(Context context, Bundle inputBundle, PaymentListener listener) {
		pay(2, inputBundle, listener);
	}

	private void pay(int action, Bundle inputBundle, PaymentListener listener) {
		if (TextUtils.isEmpty(inputBundle.getString("referenceId"))) {
			throw new IllegalArgumentException("referenceId is required");
		}
		Bundle outputBundle = new Bundle();
		outputBundle.putString("result", "A19999");
		outputBundle.putString("resultInfo", "No payment was made: MOL is not reached from here");
		listener.onBack(action, outputBundle);
	}
}
