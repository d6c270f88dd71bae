/*
 * Parses the plain-text reply of a scan notification, a numeric code followed by optional text,
 * into either the code alone or an RQRAuth.
 */
package com.netease.loginapi.impl.reader;

import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.library.vo.export.RQRAuth;

/**
 * 扫码通知的回复是纯文本：码、空格、说明。
 */
public class QRAuthResponseReader extends ResponseReader {

    @Override
    public int readCode(String body) throws Exception {
        return Integer.parseInt(body.trim().split(" ", 2)[0]);
    }

    @Override
    public Object read(String body, Class<?> want) throws Exception {
        // Splits at the first space only, so "200 ok now" gives code 200 and message "ok now",
        // while "200" alone gives an empty message.
        String[] parts = body.trim().split(" ", 2);
        RQRAuth result = new RQRAuth();
        result.code = Integer.parseInt(parts[0]);
        result.message = parts.length > 1 ? parts[1] : "";
        return result;
    }
}
