/* Stand-in for MOL's payment listener: receives the answer to a payment. */
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
	void onBack(int action, Bundle outputBundle);
}
