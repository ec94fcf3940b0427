/*
 * Holds product details and purchases from the Play Billing library in two maps, keyed by product
 * ID and by purchase token, and turns the product details into a JSON text. Every method is
 * synchronized on the instance, so the maps are read and changed under one lock. toJsonString
 * walks the product map and builds each product body from the helper methods. Each helper returns
 * comma-led fragments and drops empty values. The result is a "descriptions" array of key/value
 * objects followed by a "purchases" array.
 */
package org.velritor.extension.iap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    /**
     * Keyed by getProductId(), so adding details for an ID already present replaces the earlier
     * entry.
     */
    Map<String, ProductDetails> mProductMap = new HashMap<String, ProductDetails>();
    /**
     * Keyed by purchase token rather than product ID, so getPurchase, hasPurchase and
     * erasePurchase must be passed a token.
     */
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {}

    public synchronized ProductDetails getProductDetails(String key) {
        return mProductMap.get(key); 
    }

    public synchronized Purchase getPurchase(String key) {
        return mPurchaseMap.get(key);
    }

    public synchronized boolean hasPurchase(String key) {
        return mPurchaseMap.containsKey(key);
    }

    public synchronized boolean hasDetails(String key) {
        return mProductMap.containsKey(key);
    }

    public synchronized void erasePurchase(String key) {
        if (mPurchaseMap.containsKey(key)) mPurchaseMap.remove(key);
    }

    public synchronized void addProductDetails(ProductDetails d) {
        mProductMap.put(d.getProductId(), d);
    }

    public synchronized void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getPurchaseToken(), p);
    }

    /**
     * The productId fragment is the only one with no leading comma, so this must be the first
     * piece of a product body. The name goes out twice: as title with a fixed suffix added, and
     * unchanged as name.
     */
    public synchronized String getBaseProductValues(ProductDetails details) {
        String productId = details.getProductId();
        String type = details.getProductType();
        String title = details.getName();
        String description = details.getDescription();
        return (productId.isEmpty() ? "" : "\"productId\": \"" + productId + "\"")
            + (type.isEmpty() ? "" : ",\"type\": \"" + type + "\"")
            + (title.isEmpty() ? "" : ",\"title\": \"" + title + " (Cat Game - The Cats Collector!)\"")
            + (title.isEmpty() ? "" : ",\"name\": \"" + title + "\"")
            + (description.isEmpty() ? "" : ",\"description\": \"" + description + "\"");
    }

    public synchronized String getOneTimePurchaseValues(OneTimePurchaseOfferDetails details) {
        String price = details.getFormattedPrice();
        // Micros are written unquoted as a number and left out when zero. For example, a price of
        // 0.99 gives 990000.
        long price_amount_micros = details.getPriceAmountMicros();
        String price_currency_code = details.getPriceCurrencyCode();
        return (price.isEmpty() ? "" : ",\"price\": \"" + price + "\"")
            + (price_amount_micros == 0 ? "" : ",\"price_amount_micros\": " + price_amount_micros)
            + (price_currency_code.isEmpty() ? "" : ",\"price_currency_code\": \"" + price_currency_code + "\"");
    }

    /**
     * The caller checks that the list is non-empty before calling, since the last index is size()
     * - 1.
     */
    public synchronized String getBaseSubscriptionValues(List<PricingPhase> pricingPhases) {
        // Base price values are taken from the last pricing phase
        PricingPhase pricingPhase = pricingPhases.get(pricingPhases.size() - 1);
        String price = pricingPhase.getFormattedPrice();
        long price_amount_micros = pricingPhase.getPriceAmountMicros();
        String price_currency_code = pricingPhase.getPriceCurrencyCode();
        return (price.isEmpty() ? "" : ",\"price\": \"" + price + "\"")
            + (price_amount_micros == 0 ? "" : ",\"price_amount_micros\": " + price_amount_micros)
            + (price_currency_code.isEmpty() ? "" : ",\"price_currency_code\": \"" + price_currency_code + "\"");
    }

    /**
     * The offer string prefixes each key, so "offer1" yields offer1Price, offer1PriceAmountMicros
     * and offer1SubscriptionToken. Only phase 0 is read, so an offer whose first phase is an
     * introductory price reports that price.
     */
    public synchronized String getAdditionalSubscriptionValues(String offer, List<PricingPhase> pricingPhases, String subscriptionToken) {
        // Offer price values are taken from the first pricing phase
        PricingPhase pricingPhase = pricingPhases.get(0);
        String price = pricingPhase.getFormattedPrice();
        long price_amount_micros = pricingPhase.getPriceAmountMicros();
        return (price.isEmpty() ? "" : ",\"" + offer + "Price\": \"" + price + "\"")
            + (price_amount_micros == 0 ? "" : ",\"" + offer + "PriceAmountMicros\": " + price_amount_micros)
            + (subscriptionToken.isEmpty() ? "" : ",\"" + offer + "SubscriptionToken\": \"" + subscriptionToken + "\"");
    }

    public synchronized String toJsonString() {
        // Determine product type inapp / subs and include only non-empty values
        String jsonPurchase = "{ \"descriptions\":[ ";
        if (!mProductMap.isEmpty()) {
            for (Map.Entry<String, ProductDetails> pair : mProductMap.entrySet()) {
                String jsonProduct = "";
                ProductDetails prod = pair.getValue();
                // Exclude empty values
                String type = "";
                // An empty type stays "", matches neither INAPP nor SUBS, and so the product gets
                // only its base values.
                if (!prod.getProductType().isEmpty()) {
                    type = prod.getProductType();
                }
                jsonProduct += getBaseProductValues(prod);
                if (type.equals(BillingClient.ProductType.INAPP)) {
                    if (prod.getOneTimePurchaseOfferDetails() != null) jsonProduct += getOneTimePurchaseValues(prod.getOneTimePurchaseOfferDetails());
                } else if (type.equals(BillingClient.ProductType.SUBS)) {
                    if (prod.getSubscriptionOfferDetails() != null) {
                        List<SubscriptionOfferDetails> subscriptionOfferDetails = prod.getSubscriptionOfferDetails();
                        // Skip subscriptions if no pricing phases are present
                        if (subscriptionOfferDetails.size() > 0) {
                            // Base subscription prices come from the pricing phases of the last
                            // offer in the list.
                            List<PricingPhase> pricingPhases = subscriptionOfferDetails.get(subscriptionOfferDetails.size() - 1).getPricingPhases().getPricingPhaseList();
                            if (pricingPhases.size() > 0) {
                                // Subscription: add default base price values
                                jsonProduct += getBaseSubscriptionValues(pricingPhases);
                                // Subscription: add additional offer prices
                                for (int offerId = 0; offerId < subscriptionOfferDetails.size(); offerId++) {
                                    String subscriptionToken = subscriptionOfferDetails.get(offerId).getOfferToken();
                                    pricingPhases = subscriptionOfferDetails.get(offerId).getPricingPhases().getPricingPhaseList();
                                    jsonProduct += getAdditionalSubscriptionValues("offer" + offerId, pricingPhases, subscriptionToken);
                                }
                            }
                        }
                    }
                }
                // Each entry ends with a comma, which is removed after the loop.
                jsonPurchase += "{\"key\":\"" + pair.getKey() + "\", \"value\": {" + jsonProduct + "}},";
            }
            // This runs only when at least one entry was written, so it drops the trailing comma
            // of the last entry. For example, "{a},{b}," becomes "{a},{b}". With no products,
            // nothing is cut, and "[ " is followed directly by "]".
            jsonPurchase = jsonPurchase.substring(0, jsonPurchase.length() - 1);
        }
        jsonPurchase += "], \"purchases\":[";
        jsonPurchase += "]}"; 
        return jsonPurchase; 
    }
}
