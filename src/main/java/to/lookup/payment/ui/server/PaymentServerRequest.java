/*
 * Turns a string map into an OkHttp request body, either a JSON object or a URL-encoded form, and
 * skips null values. It passes that body with the headers to the inherited doPostRequest that
 * takes a body. Every value goes out as a JSON string, so "5" is sent as "5" and never as a
 * number.
 */
package to.lookup.payment.ui.server;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.server.ServerRequest;

/**
 * Sends one payment request with the given headers through the app's ServerRequest and returns
 * the server's response as it came. A header or parameter whose value is null is not sent.
 */
public class PaymentServerRequest extends ServerRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Posts the parameters as a JSON object when asJson is true, else as form fields.
     */
    public static Response doPostRequest(Context context, String url, HashMap<String, String> headers,
                                         HashMap<String, String> params, boolean asJson) throws IOException {
        RequestBody body;
        if (asJson) {
            JSONObject json = new JSONObject();
            // HashMap iteration order sets the field order in the body, so callers can't rely on
            // it.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    try {
                        json.put(param.getKey(), param.getValue());
                    } catch (JSONException e) {
                        // Wrapped so that callers handle a single IOException type for both
                        // building and sending.
                        throw new IOException(e);
                    }
                }
            }
            body = RequestBody.create(JSON, json.toString());
        } else {
            // For {"amount":"100","note":null} this yields amount=100, while the JSON branch gives
            // {"amount":"100"}.
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            body = form.build();
        }
        return doPostRequest(context, url, headers, body);
    }
}
