package to.lookup.payment.ui.server;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one payment request with the given headers and returns the server's response as it came.
 * A header or parameter whose value is null is not sent.
 */
public class PaymentServerRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient sClient;

    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
            sClient.setConnectTimeout(30, TimeUnit.SECONDS);
            sClient.setReadTimeout(60, TimeUnit.SECONDS);
        }
        return sClient;
    }

    /**
     * Posts the parameters as a JSON object when asJson is true, else as form fields.
     */
    public static Response doPostRequest(Context context, String url, HashMap<String, String> headers,
                                         HashMap<String, String> params, boolean asJson) throws IOException {
        RequestBody body;
        if (asJson) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    try {
                        json.put(param.getKey(), param.getValue());
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                }
            }
            body = RequestBody.create(JSON, json.toString());
        } else {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            body = form.build();
        }
        return execute(newRequest(url, headers).post(body));
    }

    public static Response doPutRequest(Context context, String url, HashMap<String, String> headers,
                                        RequestBody body) throws IOException {
        return execute(newRequest(url, headers).put(body));
    }

    private static Request.Builder newRequest(String url, HashMap<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    private static Response execute(Request.Builder builder) throws IOException {
        return getClient().newCall(builder.build()).execute();
    }
}
