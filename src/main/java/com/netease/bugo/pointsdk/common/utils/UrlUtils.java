/*
 * Chooses the points server base address: an explicit "pointServerUrl" property wins, otherwise
 * the "pointEnv" property selects a fixed address.
 */
package com.netease.bugo.pointsdk.common.utils;

import com.netease.bugo.pointsdk.common.interfaces.IPropContainer;

public class UrlUtils {

    public static String getServerUrl(IPropContainer prop) {
        String url = prop.getPropString("pointServerUrl");
        if (url != null) {
            return url;
        }
        String env = prop.getPropString("pointEnv");
        switch (env) {
            // "prod" and "sandbox" share one server.
            case "prod":
            case "sandbox":
                url = "https://points.example";
                break;
            case "test":
                url = "https://points-test.example:12345";
                break;
            case "dev":
                //dev 地址测试
                url = "http://points-dev.example:6060";
                break;
            // Any other environment name falls back to the dev address.
            default:
                url = "http://points-dev.example:6060";
                break;
        }
        return url;
    }
}
