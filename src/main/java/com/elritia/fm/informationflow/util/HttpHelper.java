/*
 * Runs one request and gives back only its status code. A new DefaultHttpClient is built for every
 * call, so no connection or cookie state carries over between requests.
 */
package com.elritia.fm.informationflow.util;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpHelper {

    /**
     * Status code of the response, or -1 when the request fails.
     */
    public int getStatusCode(HttpUriRequest request) {
        try {
            // Any exception, whether from the network or the protocol, is logged and mapped to -1.
            return new DefaultHttpClient().execute(request).getStatusLine().getStatusCode();
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "HttpHelper err:" + e);
            return -1;
        }
    }
}
