package com.netease.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Receives a response from NetUtil: the headers and status first, then the body on success.
 */
public interface ResponseHandler {

    void processHeader(Map<String, List<String>> headers, int responseCode, String url);

    /**
     * executeHttpRequest and executeHttpsRequest read the result as a Boolean (accepted or not);
     * executeSimpleHttpRequest returns it as it is.
     */
    Object processContent(InputStream is) throws IOException;
}
