package com.netease.bugo.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON that autoLogin answers: {"code":0,"data":user} on success, {"code":c,"msg":text} on
 * error, with the text from ErrorCodes.
 */
public class LoginResult {

    /**
     * The user info goes in as JSON when it parses, otherwise as the raw string.
     */
    public static String success(String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 0);
            Object data = token;
            try {
                // Token {"uid":"a"} gives {"code":0,"data":{"uid":"a"}}. Token "abc" gives
                // {"code":0,"data":"abc"}. Any failure here, including a null token, keeps the raw
                // value.
                data = new JSONObject(token);
            } catch (Exception e) {
                // 不是 JSON，原样返回
            }
            // A null token leaves data out, because put with a null value removes the key.
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String error(int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // The msg text comes from ErrorCodes for this code.
            json.put("msg", ErrorCodes.getErrorMessage(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
