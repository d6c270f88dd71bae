package com.netease.bugo.sdk.core;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

public class LoginResultTest {

    @Test
    public void successCarriesUserJsonAsObjectAndOtherTextAsString() throws Exception {
        JSONObject json = new JSONObject(LoginResult.success("{\"id\":\"u1\",\"name\":\"n\"}"));
        assertEquals(0, json.getInt("code"));
        assertEquals("u1", json.getJSONObject("data").getString("id"));
        assertEquals("tok", new JSONObject(LoginResult.success("tok")).getString("data"));
    }

    @Test
    public void errorCarriesCodeAndItsMessage() throws Exception {
        JSONObject json = new JSONObject(LoginResult.error(1002));
        assertEquals(1002, json.getInt("code"));
        assertEquals("Login canceled", json.getString("msg"));
        assertFalse(json.has("data"));
    }
}
