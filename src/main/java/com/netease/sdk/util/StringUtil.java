package com.netease.sdk.util;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern IPV4 = Pattern.compile("^(?:[a-zA-Z][a-zA-Z0-9+.-]*://)?((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)([:/?#].*)?$");

    /**
     * True when the URL (or bare host) addresses its server by an IPv4 address, e.g.
     * "http://10.0.0.1:80/a" but not "http://host.example/a".
     */
    public static boolean isIpAddrDomain(String url) {
        return url != null && IPV4.matcher(url).matches();
    }
}
