package com.pelnenex.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its type and JSON.
 */
public class Purchase {
    private String itemType;
    private String json;
    private String sku;

    public Purchase(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        this.sku = new JSONObject(json).optString("productId");
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "): " + json;
    }
}
