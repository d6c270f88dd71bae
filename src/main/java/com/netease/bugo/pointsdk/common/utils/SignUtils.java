/*
 * Computes a request signature by turning three inputs into canonical text and passing it to
 * HmacSHA1Encryption.encrypt with the key, then Base64-encoding the result. Each input becomes its
 * own canonical string. Map keys and JSON object keys are sorted and joined as key=value pairs
 * with "&". JSON arrays are joined with ",", and nested values are handled recursively. For
 * example, the JSON object {"x":[1,{"z":true,"y":2}]} becomes "x=1,y=2&z=true". Any exception
 * during signing makes getSignature return an empty string.
 */
package com.netease.bugo.pointsdk.common.utils;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名算法
 *
 */
public class SignUtils {

    public static final String TAG = "PointSDK.SIGN";


    /**
     * query -> sort(query)
     * data  -> sort(data)
     */
    public static String getSignature(Map<String, String> param, Map<String, String> query, JSONObject data, String key) {

        // Stays empty if encoding or HMAC throws, so callers get "" rather than an exception.
        String signature = "";

        try {
            // The three parts are joined with no separator, so param "a=1" and query "b=2" give
            // "a=1b=2"; the order param, query, data matters.
            String signContent = genMapSortedString(param) + genMapSortedString(query) + genJsonSortedString(data);
            byte[] signBytes = HmacSHA1Encryption.encrypt(signContent, key);
            // NO_WRAP keeps the signature on one line, with no trailing newline.
            signature = Base64.encodeToString(signBytes, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return signature;
    }

    public static String genMapSortedString(Map<String, String> data) {

        // Null and empty maps both contribute nothing to the signed text.
        if (data == null || data.isEmpty()) {
            return "";
        }

        List<String> mapKeys = new ArrayList<>(data.keySet());

        // String.compareTo orders by UTF-16 code unit, so it is case-sensitive: "B" sorts before
        // "a".
        Collections.sort(mapKeys, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });


        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mapKeys.size(); i ++) {
            String key = mapKeys.get(i);
            // A null value is appended as the text "null"; for example, {b:"2", a:"1"} gives
            // "a=1&b=2".
            sb.append(key).append("=").append(data.get(key));
            if (i < mapKeys.size() - 1) {
                sb.append("&");
            }
        }

        return  sb.toString();
    }

    public static String genJsonSortedString(Object data) {

        // Recursion ends at non-JSON values, so nesting depth is bounded only by the input.
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i< array.length(); i++) {
                try {
                    // Each element is serialized recursively; objects inside arrays get their own
                    // sorted "&" form.
                    sb.append(genJsonSortedString(array.get(i)));
                    if (i < array.length() - 1) {
                        sb.append(",");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        } else if (data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            List<String> jsonKeys = new ArrayList<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                jsonKeys.add(keys.next());
            }

            // Uses the same ordering as genMapSortedString so map and JSON keys canonicalize
            // alike.
            Collections.sort(jsonKeys, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < jsonKeys.size() ; i ++) {
                try {
                    String key = jsonKeys.get(i);
                    Object object = jsonObject.get(key);
                    sb.append(key).append("=").append(genJsonSortedString(object));
                    if (i < jsonKeys.size() - 1) {
                        sb.append("&");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return sb.toString();
        } else {
            // Leaf values use String.valueOf, so Java null and JSONObject.NULL both become "null",
            // and numbers and booleans use their toString form.
            return String.valueOf(data);
        }
    }
}
