/*
 * Builds real Play Billing ProductDetails and Purchase objects from the JSON the service returns
 * and feeds them to Inventory. It checks Inventory's lookups, removal, and JSON description. The
 * lookups key product details by product id and purchases by purchase token. toJsonString gives a
 * "descriptions" array of key/value entries plus a "purchases" array, and holds for an empty
 * inventory too.
 */
package org.velritor.extension.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

/** The inventory on the real billing classes, built from the JSON that Play Billing answers with. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

	/** ProductDetails has only a package-private constructor from its JSON. */
	private static ProductDetails details(String json) throws Exception {
		Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
		// Without setAccessible, newInstance would throw IllegalAccessException. A JSON parse
		// failure inside the constructor surfaces as an InvocationTargetException.
		constructor.setAccessible(true);
		return constructor.newInstance(json);
	}

	private static String phase(long micros, String price, String period) {
		// Builds one USD pricing phase with recurrence mode 1 and one billing cycle. Micros are
		// the price times 1,000,000, so $4.99 is 4990000.
		return "{\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"" + price
				+ "\",\"billingPeriod\":\"" + period + "\",\"recurrenceMode\":1,\"billingCycleCount\":1}";
	}

	@Test
	public void keepsDetailsAndPurchasesAndDescribesThem() throws Exception {
		Inventory inventory = new Inventory();
		ProductDetails bowl = details("{\"productId\":\"bowl\",\"type\":\"inapp\",\"title\":\"Golden bowl (Cats)\","
				+ "\"name\":\"Golden bowl\",\"description\":\"A shiny bowl\",\"oneTimePurchaseOfferDetails\":"
				+ "{\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$1.99\"}}");
		// The subscription has two offers on the monthly base plan. The first is a trial: a free
		// week, then $4.99 a month. The second has no offerId and one $5.99 monthly phase.
		ProductDetails club = details("{\"productId\":\"club\",\"type\":\"subs\",\"title\":\"Cat club (Cats)\","
				+ "\"name\":\"Cat club\",\"description\":\"\",\"subscriptionOfferDetails\":["
				+ "{\"basePlanId\":\"monthly\",\"offerId\":\"trial\",\"offerIdToken\":\"token-trial\",\"offerTags\":[],"
				+ "\"pricingPhases\":[" + phase(0, "Free", "P1W") + "," + phase(4990000, "$4.99", "P1M") + "]},"
				+ "{\"basePlanId\":\"monthly\",\"offerIdToken\":\"token-base\",\"offerTags\":[],"
				+ "\"pricingPhases\":[" + phase(5990000, "$5.99", "P1M") + "]}]}");
		// The purchase token given here is the key Inventory files this purchase under.
		Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.brararen.cats.client\","
				+ "\"productId\":\"bowl\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"purchase-token\"}", "signature");
		inventory.addProductDetails(bowl);
		inventory.addProductDetails(club);
		inventory.addPurchase(purchase);

		// assertSame checks that the stored object itself is returned.
		assertSame(bowl, inventory.getProductDetails("bowl"));
		assertTrue(inventory.hasDetails("club"));
		// Details and purchases are looked up by different keys, so a purchase token finds no
		// details and a product id finds no purchase.
		assertFalse(inventory.hasDetails("purchase-token"));
		assertSame(purchase, inventory.getPurchase("purchase-token"));
		assertTrue(inventory.hasPurchase("purchase-token"));
		assertFalse(inventory.hasPurchase("bowl"));

		JSONObject json = new JSONObject(inventory.toJsonString());
		JSONArray descriptions = json.getJSONArray("descriptions");
		assertEquals(2, descriptions.length());
		JSONObject inapp = null;
		JSONObject subs = null;
		// The entries are searched by key, so the test does not depend on the order of
		// descriptions.
		for (int i = 0; i < descriptions.length(); i++) {
			JSONObject entry = descriptions.getJSONObject(i);
			if (entry.getString("key").equals("bowl")) inapp = entry.getJSONObject("value");
			if (entry.getString("key").equals("club")) subs = entry.getJSONObject("value");
		}
		assertEquals("bowl", inapp.getString("productId"));
		assertEquals("inapp", inapp.getString("type"));
		assertEquals("Golden bowl (Cat Game - The Cats Collector!)", inapp.getString("title"));
		assertEquals("Golden bowl", inapp.getString("name"));
		assertEquals("A shiny bowl", inapp.getString("description"));
		assertEquals("$1.99", inapp.getString("price"));
		// 1990000 micros is the $1.99 shown in price.
		assertEquals(1990000, inapp.getLong("price_amount_micros"));
		assertEquals("USD", inapp.getString("price_currency_code"));

		// The base price comes from the last phase of the last offer; each offer's price from
		// its first phase; empty and zero values are left out.
		assertFalse(subs.has("description"));
		assertEquals("$5.99", subs.getString("price"));
		assertEquals(5990000, subs.getLong("price_amount_micros"));
		// The trial's first phase is the free week, so its price is kept but its zero micros are
		// omitted. Its later $4.99 phase shows up nowhere.
		assertEquals("Free", subs.getString("offer0Price"));
		assertFalse(subs.has("offer0PriceAmountMicros"));
		assertEquals("token-trial", subs.getString("offer0SubscriptionToken"));
		// The base offer has a single phase, so its first phase is also the $5.99 used for the
		// base price.
		assertEquals("$5.99", subs.getString("offer1Price"));
		assertEquals(5990000, subs.getLong("offer1PriceAmountMicros"));
		assertEquals("token-base", subs.getString("offer1SubscriptionToken"));
		assertEquals(0, json.getJSONArray("purchases").length());

		inventory.erasePurchase("purchase-token");
		// Erasing a token that isn't stored is a no-op and must not throw.
		inventory.erasePurchase("unknown-token");
		assertFalse(inventory.hasPurchase("purchase-token"));
		assertNull(inventory.getPurchase("purchase-token"));
	}

	@Test
	public void anEmptyInventoryIsValidJson() throws Exception {
		// Even with nothing added, both arrays are present, so callers can read them without a
		// has() check.
		JSONObject json = new JSONObject(new Inventory().toJsonString());
		assertEquals(0, json.getJSONArray("descriptions").length());
		assertEquals(0, json.getJSONArray("purchases").length());
	}
}
