package com.netease.bugo.pointsdk.common.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order of a channel payment, read from the pay JSON; a JSON without order_id is refused.
 */
public class PayParams {

    private String orderId;

    public PayParams(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object or has no order_id.
        orderId = new JSONObject(json).getString("order_id");
    }

    public String getOrderId() {
        return orderId;
    }
}
