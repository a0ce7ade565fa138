/*
 * Robolectric tests of MOLPoints. The MOL client under stubs answers every request unpaid, so
 * AnsweringMOL replaces the plug-in's molPayment and answers with a chosen code. The tests check
 * the request bundle built from the game's table, how MOL codes map to plug-in codes, and the
 * dialog shown when MOL refuses.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MOLPointsTest {
	private GameActivity game;
	private MOLPoints plugin;

	/** A MOL that answers with a result chosen by the test: the only way to a paid answer. */
	private class AnsweringMOL extends MOLPayment {
		/**
		 * result is the MOL code sent back, and input is the last request bundle, kept for the
		 * assertions.
		 */
		String result;
		Bundle input;

		AnsweringMOL(String result) {
			super(game, "secret", "app");
			this.result = result;
		}

		@Override
		public void pinPay(Context context, Bundle inputBundle, PaymentListener listener) {
			// Pin pay goes through the same answer, so one subclass covers both pay types.
			walletPay(context, inputBundle, listener);
		}

		@Override
		public void walletPay(Context context, Bundle inputBundle, PaymentListener listener) {
			input = inputBundle;
			Bundle output = new Bundle();
			output.putString("result", result);
			output.putString("resultInfo", "info " + result);
			// Answers at once, on the caller's thread; the resultInfo value becomes the message
			// the game sees.
			listener.onBack(0, output);
		}
	}

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		plugin = new MOLPoints(game);
		// Configured once here; the tests that swap molPayment do so after this, so their pay goes
		// to the replacement.
		plugin.configDeveloperInfo(new Hashtable<String, String>(Map.of("SecretKey", "secret", "ApplicationCode", "app")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pay(Map<String, String> cpInfo) {
		plugin.payForProduct(new Hashtable<String, String>(cpInfo));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pinPayIsAnsweredUnpaid() {
		pay(Map.of("payType", "pin", "productOrder", "order1"));
		assertEquals(1, game.results.size());
		// The fixed A19999 answer reaches the game as code 1 followed by MOL's resultInfo, which
		// is longer than the prefix checked.
		assertTrue(game.results.get(0), game.results.get(0).startsWith("MOLPoints 1 No payment was made"));
	}

	@Test
	public void walletPayChargesCentsInDollars() {
		AnsweringMOL mol = new AnsweringMOL("A10000");
		plugin.molPayment = mol;
		pay(Map.of("payType", "wallet", "productOrder", "order2", "productPrice", "1.99", "productName", "Gems"));
		assertEquals("order2", mol.input.getString("referenceId"));
		// The price string is converted to cents as a long: 1.99 × 100 = 199.
		assertEquals(199, mol.input.getLong("amount"));
		assertEquals("USD", mol.input.getString("currencyCode"));
		assertEquals("Gems", mol.input.getString("description"));
		assertEquals(List.of("MOLPoints 0 info A10000"), game.results);
		// The receipt has the same shape as Fortumo's, with the price in dollars and the currency
		// USD.
		assertEquals("{\"price\":1.99,\"curreny\":USD}", plugin.getPayReceipt());
	}

	@Test
	public void answerCodesMapToResults() {
		for (String code : new String[] { "A10001", "A10002", "A10003" }) {
			plugin.molPayment = new AnsweringMOL(code);
			pay(Map.of("payType", "pin", "productOrder", "order3"));
		}
		// The codes map as A10001 to 3, A10002 to 2 and A10003 to 1; with A10000 to 0 from the
		// wallet test.
		assertEquals(List.of("MOLPoints 3 info A10001", "MOLPoints 2 info A10002", "MOLPoints 1 info A10003"),
				game.results);
	}

	@Test
	public void paymentWithoutAnOrderShowsTheRefusal() {
		// An empty order makes MOL throw "referenceId is required". The plug-in shows that message
		// in a "Payment Result" dialog and reports nothing to the game.
		pay(Map.of("payType", "pin", "productOrder", ""));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Payment Result", dialog.getTitle().toString());
		assertEquals("referenceId is required", dialog.getMessage().toString());
		assertEquals(List.of(), game.results);
	}
}
