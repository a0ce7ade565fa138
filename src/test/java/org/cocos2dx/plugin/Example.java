/*
 * Robolectric walk-through that plays the game against Google Play, Fortumo and MOL in turn. After
 * each step, show prints what that step produced. GameActivity collects the results through
 * IAPWrapper, and show clears that list each time, so a step prints only what it caused.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Does the game's part once: creates and configures each plug-in, drives each of its jobs and prints
 * what comes back. Run: mvn -q test -Dtest=Example -Diab.catalog=stubs/catalog.json
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	private GameActivity game;
	private AlertDialog shownDialog;

	/**
	 * Takes alternating keys and values, e.g. ("a","1","b","2") gives {a=1, b=2}. An odd count
	 * throws ArrayIndexOutOfBoundsException when it reads the value after the last key.
	 */
	private static Hashtable<String, String> info(String... keysAndValues) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			info.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return info;
	}

	private void show(String step) {
		// Runs the work queued on the main looper first, because PluginWrapper.runOnMainThread
		// only posts it; results and dialogs from that work exist only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + step);
		for (String result : game.results) {
			System.out.println("   result: " + result);
		}
		game.results.clear();
		// getLatestAlertDialog keeps returning the last dialog shown. Comparing it with
		// shownDialog means each dialog is printed once, by the step that raised it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != shownDialog) {
			shownDialog = dialog;
			System.out.println("   dialog [" + shadowOf(dialog).getTitle() + "]: " + shadowOf(dialog).getMessage());
		}
	}

	@Test
	public void run() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();

		GooglePlayBilling google = new GooglePlayBilling(game);
		// No configDeveloperInfo has run yet. GooglePlayBillingTest expects a "not set up" alert
		// here and a user-canceled result, code 2.
		google.payForProduct(info("productOrder", "Item1"));
		show("Google Play: pay before billing is set up");
		// ItemCount 2 maps the game's names Item1 and Item2 to the store SKUs gold_100 and
		// gems_50. The game pays by name, so Item2 opens the screen for gems_50.
		google.configDeveloperInfo(info("Key", "base64key", "ItemCount", "2", "Item1", "gold_100", "Item2", "gems_50"));
		show("Google Play: configured");
		// The product details come from the JSON file named by the iab.catalog property, which the
		// run line sets. Without that file, havePreparedProducts stays false.
		google.requestproduct();
		google.getProducts();
		show("Google Play: products (havePreparedProducts " + google.havePreparedProducts() + ")");
		google.payForProduct(info("productOrder", "Item2"));
		shadowOf(Looper.getMainLooper()).idle();
		// peek leaves the started intent in the queue. Its extras carry the SKU the purchase
		// screen was opened for.
		show("Google Play: pay for Item2, purchase screen for "
				+ shadowOf(game).peekNextStartedActivityForResult().intent.getExtras());
		// Answers the purchase screen as the store would. The helper under stubs handles only the
		// request code it launched with, so RC_REQUEST must match.
		game.onActivityResult(GooglePlayBilling.RC_REQUEST, Activity.RESULT_CANCELED, null);
		show("Google Play: the player backs out");
		// The inventory under stubs never holds a purchase. GooglePlayBillingTest expects code 1,
		// "no purchase to consume".
		google.rePay();
		show("Google Play: rePay, receipt '" + google.getPayReceipt() + "'");

		FortumoInApp fortumo = new FortumoInApp(game);
		fortumo.configDeveloperInfo(info("service_id", "service1", "inapp_secret", "secret1", "display_str", "Gold"));
		fortumo.payForProduct(info("productOrder", "gold_100"));
		shadowOf(Looper.getMainLooper()).idle();
		show("Fortumo: payment screen " + shadowOf(game).getNextStartedActivity().getExtras());
		// Fortumo's status arrives through this static call, not through an activity result.
		// FortumoInAppTest shows code 0 reaching the game as "FortumoInApp 0 paid".
		FortumoInApp.payResult(1, "no payment reported");
		show("Fortumo: the game reports Fortumo's answer, receipt " + fortumo.getPayReceipt());

		MOLPoints mol = new MOLPoints(game);
		mol.configDeveloperInfo(info("SecretKey", "secret2", "ApplicationCode", "app2"));
		// MOLPayment under stubs answers every pin or wallet request unpaid. MOLPointsTest expects
		// code 1 here.
		mol.payForProduct(info("payType", "pin", "productOrder", "order1"));
		show("MOL: pin pay");
		// MOLPointsTest shows a price of 1.99 sent to MOL as 199 cents in USD.
		mol.payForProduct(info("payType", "wallet", "productOrder", "order2", "productPrice", "1.99", "productName", "Gems"));
		show("MOL: wallet pay");
		System.out.println("   receipt: " + mol.getPayReceipt());
		// An empty order makes MOL refuse with "referenceId is required". The test expects that
		// refusal as a dialog, with no result.
		mol.payForProduct(info("payType", "pin", "productOrder", ""));
		show("MOL: pay without an order");
	}
}
