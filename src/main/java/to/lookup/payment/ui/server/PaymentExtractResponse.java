/*
 * Sets a payment response's success flag from its status and body. For an OKAY status, success is
 * true when the body is a JSON object without an error key, and false when it has one or the body
 * is null; other statuses leave success unchanged.
 */
package to.lookup.payment.ui.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.payment.ui.server.response.PaymentBasicResponse;

public class PaymentExtractResponse  {

    protected static void extractResponse(Context context, PaymentBasicResponse resp) throws JSONException {
        if (resp.responseCode == PaymentBasicResponse.OKAY) {
            if (resp.responseContent != null) {
                // A body that is not a JSON object throws JSONException out to the caller.
                JSONObject object = new JSONObject(resp.responseContent);
                if(object.has("error")) {
                    resp.success = false;
                }

                else {
                    resp.success = true;
                }
            } else {
                resp.success = false;
            }
        }
    }

}
