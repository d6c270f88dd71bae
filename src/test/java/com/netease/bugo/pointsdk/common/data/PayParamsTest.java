package com.netease.bugo.pointsdk.common.data;

import static org.junit.Assert.*;

import org.json.JSONException;
import org.junit.Test;

public class PayParamsTest {

    @Test
    public void readsOrderId() throws Exception {
        assertEquals("o1", new PayParams("{\"order_id\":\"o1\",\"price\":6}").getOrderId());
    }

    @Test(expected = JSONException.class)
    public void badJsonThrows() throws Exception {
        new PayParams("order o1");
    }

    @Test(expected = JSONException.class)
    public void jsonWithoutOrderIdThrows() throws Exception {
        new PayParams("{\"price\":6}");
    }
}
