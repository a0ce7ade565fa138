/*
 * Robolectric tests of GooglePlayBilling against the IabHelper under stubs. They cover
 * configuring, opening the purchase screen, answering it with each result code, paying before
 * setup, loading products from a catalog file, and rePay with nothing owned. The helpers
 * configure, pay and answer each idle the main looper, so queued work is done before the checks.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
	private GameActivity game;
	private GooglePlayBilling plugin;

	@Before
	public void setUp() throws Exception {
		// static state outlives a test within the sandbox: start each from a game that has just begun
		setStatic(GooglePlayBilling.class, "mHelper", null);
		// Without this reset, a helper set up in an earlier test would let
		// payBeforeSetupAlertsAndCancels find setup already done.
		setStatic(GooglePlayBilling.class, "isSetupSuccess", false);
		// A plug-in from an earlier test may still be registered with the shared dispatcher; it
		// would then also receive this test's activity results.
		Field listeners = ActivityEventListener.class.getDeclaredField("mListeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(PluginWrapper.getActivityEventListener())).clear();
		// The catalog test sets this property itself. Clearing it keeps the other tests' product
		// requests empty.
		System.clearProperty("iab.catalog");
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		plugin = new GooglePlayBilling(game);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private void configure() {
		// Maps the game's item names to store SKUs: Item1 to gold_100 and Item2 to gems_50.
		plugin.configDeveloperInfo(new Hashtable<String, String>(
				Map.of("Key", "key", "ItemCount", "2", "Item1", "gold_100", "Item2", "gems_50")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private IntentForResult pay(String item) {
		plugin.payForProduct(new Hashtable<String, String>(Map.of("productOrder", item)));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when nothing was started, which payBeforeSetupAlertsAndCancels relies on.
		return shadowOf(game).getNextStartedActivityForResult();
	}

	private String answer(int resultCode, Intent data) {
		game.onActivityResult(GooglePlayBilling.RC_REQUEST, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns only the newest result; the earlier ones stay in the list, so their count can be
		// checked.
		return game.results.get(game.results.size() - 1);
	}

	@Test
	public void payOpensThePurchaseScreenForTheItemsSku() {
		configure();
		IntentForResult screen = pay("Item2");
		// The helper under stubs answers only the code it launched with, and answer() sends
		// RC_REQUEST, so both have to be this code.
		assertEquals(10001, screen.requestCode);
		assertEquals("gems_50", screen.intent.getStringExtra("sku"));
	}

	@Test
	public void purchaseScreenAnswersReachTheGame() {
		configure();
		pay("Item1");
		// Traced through the helper under stubs: RESULT_CANCELED gives -1005, which the game sees
		// as code 2. RESULT_FIRST_USER gives -1006, code 1. RESULT_OK with purchase data succeeds,
		// is consumed and gives code 0.
		assertEquals("GooglePlayBilling 2 user canceled", answer(Activity.RESULT_CANCELED, null));
		pay("Item1");
		assertEquals("GooglePlayBilling 1 pay failed", answer(Activity.RESULT_FIRST_USER, null));
		pay("Item1");
		String purchase = "{\"productId\":\"gold_100\",\"purchaseToken\":\"t1\"}";
		// The purchase JSON passes through Purchase unchanged and becomes the receipt.
		assertEquals("GooglePlayBilling 0 Comsumed succeed",
				answer(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase)));
		assertEquals(purchase, plugin.getPayReceipt());
		// No pay() comes before this answer, so the helper has no pending listener and returns
		// false. The test still expects the plug-in to report user canceled.
		assertEquals("GooglePlayBilling 2 user canceled", answer(Activity.RESULT_OK, null));
		// Four answers give exactly four results, so a successful consume adds nothing beyond its
		// single result.
		assertEquals(4, game.results.size());
	}

	@Test
	public void payBeforeSetupAlertsAndCancels() {
		// Without setup nothing is started, so pay() returns null.
		assertNull(pay("Item1"));
		assertEquals("Error: Google Service not set up!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(List.of("GooglePlayBilling 2 user canceled"), game.results);
	}

	@Test
	public void requestedProductsOfTheCatalogReachTheGame() throws Exception {
		configure();
		plugin.requestproduct();
		// Without iab.catalog the helper returns an empty inventory, and no products are prepared.
		assertFalse(plugin.havePreparedProducts());

		File catalog = File.createTempFile("catalog", ".json");
		// gold_100 is configured but missing from the catalog, and sword is listed but not asked
		// for, so only gems_50 comes back.
		Files.writeString(catalog.toPath(), "[{\"productId\":\"gems_50\",\"title\":\"50 Gems\",\"price\":\"$1.99\","
				+ "\"description\":\"Gems\"},{\"productId\":\"sword\",\"title\":\"Sword\",\"price\":\"$5\"}]");
		System.setProperty("iab.catalog", catalog.getPath());
		plugin.requestproduct();
		assertTrue(plugin.havePreparedProducts());
		plugin.getProducts();
		// requestproduct reported nothing by itself; getProducts delivers the list with code 4.
		assertEquals(List.of("GooglePlayBilling 4 " + game.products), game.results);
		// title becomes productName, and price fills both productPrice and productLocalPrice.
		assertEquals(List.of(new Hashtable<String, String>(Map.of("productId", "gems_50", "productName", "50 Gems",
				"productPrice", "$1.99", "productDesc", "Gems", "productLocalPrice", "$1.99"))), game.products);
	}

	@Test
	public void rePayWithNothingOwnedReportsNoPurchase() {
		configure();
		plugin.rePay();
		shadowOf(Looper.getMainLooper()).idle();
		// The inventory never holds a purchase, so rePay finds nothing to consume and reports code
		// 1.
		assertEquals(List.of("GooglePlayBilling 1 no purchase to consume"), game.results);
	}
}
