/*
 * Each do*Request method has newRequest build the URL and headers, adds its HTTP method and body,
 * and runs the call synchronously on one shared OkHttpClient made on first use. The calling thread
 * waits until the response arrives. A timeout or network failure throws IOException, while HTTP
 * error codes come back as ordinary responses.
 */
package to.lookup.lookupto.server;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Sends one request with the given headers and returns the server's response as it came; the
 * caller reads the code and body. A header whose value is null is not sent.
 */
public class ServerRequest {

    /**
     * Shared by all requests so connections are pooled; set only inside the synchronized
     * getClient.
     */
    private static OkHttpClient sClient;

    /**
     * Synchronized so threads racing on the first request build one client. A connection may take
     * up to 30 s, and each read or write may wait up to 60 s for data.
     */
    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
            sClient.setConnectTimeout(30, TimeUnit.SECONDS);
            sClient.setReadTimeout(60, TimeUnit.SECONDS);
            sClient.setWriteTimeout(60, TimeUnit.SECONDS);
        }
        return sClient;
    }

    public static Response doGetRequest(Context context, String url, HashMap<String, String> headers) throws IOException {
        return execute(newRequest(url, headers).get());
    }

    public static Response doPostRequest(Context context, String url, HashMap<String, String> headers, RequestBody body) throws IOException {
        return execute(newRequest(url, headers).post(body));
    }

    public static Response doPutRequest(Context context, String url, HashMap<String, String> headers, RequestBody body) throws IOException {
        return execute(newRequest(url, headers).put(body));
    }

    public static Response doPatchRequest(Context context, String url, HashMap<String, String> headers, RequestBody body) throws IOException {
        return execute(newRequest(url, headers).patch(body));
    }

    public static Response doDeleteRequest(Context context, String url, HashMap<String, String> headers) throws IOException {
        return execute(newRequest(url, headers).delete());
    }

    private static Request.Builder newRequest(String url, HashMap<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        return builder;
    }

    private static Response execute(Request.Builder builder) throws IOException {
        // The caller owns the Response and has to close or fully read its body to free the
        // connection.
        return getClient().newCall(builder.build()).execute();
    }
}
