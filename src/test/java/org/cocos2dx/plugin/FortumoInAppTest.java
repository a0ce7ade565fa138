/*
 * Robolectric tests of FortumoInApp. They check that the configured service and the ordered
 * product reach the Intent of the payment screen, and that a status, price and currency reported
 * through its static methods reach the game and the receipt.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FortumoInAppTest {
	private GameActivity game;
	private FortumoInApp plugin;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		plugin = new FortumoInApp(game);
	}

	@Test
	public void payStartsFortumosPaymentScreenWithTheConfiguredService() {
		// configDeveloperInfo only stores these values; they show up later, in the Intent that
		// payForProduct starts.
		plugin.configDeveloperInfo(new Hashtable<String, String>(
				Map.of("service_id", "svc1", "inapp_secret", "s3cret", "display_str", "Gold")));
		plugin.payForProduct(new Hashtable<String, String>(Map.of("productOrder", "gold_100")));
		// Runs any start posted to the main thread before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent screen = shadowOf(game).getNextStartedActivity();
		assertEquals("svc1", screen.getStringExtra("service_id"));
		assertEquals("s3cret", screen.getStringExtra("inapp_secret"));
		// The config key display_str arrives as the extra display_string, and productOrder as
		// product_name.
		assertEquals("Gold", screen.getStringExtra("display_string"));
		assertEquals("gold_100", screen.getStringExtra("product_name"));
	}

	@Test
	public void reportedPaymentReachesTheGameWithItsReceipt() {
		// These are static calls, yet the plug-in built in setUp sees them. Status and receipt
		// state are therefore shared by every FortumoInApp instance.
		FortumoInApp.payResult(0, "paid");
		FortumoInApp.getPrice("0.99");
		FortumoInApp.getCurrency("EUR");
		// Only payResult reaches the game. getPrice and getCurrency add nothing to the results;
		// they only feed the receipt below.
		assertEquals(List.of("FortumoInApp 0 paid"), game.results);
		assertEquals("{\"price\":0.99,\"curreny\":EUR}", plugin.getPayReceipt());
	}
}
