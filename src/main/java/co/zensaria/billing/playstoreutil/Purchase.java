package co.zensaria.billing.playstoreutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in INAPP_PURCHASE_DATA.
 */
public class Purchase {

    private final String sku;

    public Purchase(String purchaseData) throws JSONException {
        sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
