/*
 * Parses the store's purchase JSON once, keeping only the product id and the purchase state.
 */
package co.zensaria.billing.playstoreutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in INAPP_PURCHASE_DATA.
 */
public class Purchase {

    private final String sku;
    // 0 purchased, 1 cancelled, 2 refunded
    private final int purchaseState;

    /**
     * Throws JSONException when the text is not JSON or lacks productId or purchaseState.
     */
    public Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.getString("productId");
        purchaseState = json.getInt("purchaseState");
    }

    public boolean isPurchased() {
        return purchaseState == 0;
    }

    public String getSku() {
        return sku;
    }
}
