/*
 * Runs PaymentExtractResponse.extractResponse under Robolectric with a real application context,
 * and checks the success flag it leaves on a PaymentBasicResponse built from a given status code
 * and body.
 */
package to.lookup.payment.ui.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import to.lookup.payment.ui.server.response.PaymentBasicResponse;

@RunWith(RobolectricTestRunner.class)
public class PaymentExtractResponseTest {

    private static PaymentBasicResponse extract(int code, String body) throws Exception {
        PaymentBasicResponse resp = new PaymentBasicResponse();
        resp.responseCode = code;
        resp.responseContent = body;
        PaymentExtractResponse.extractResponse(RuntimeEnvironment.getApplication(), resp);
        return resp;
    }

    @Test
    public void otpAnswerSucceedsOnlyWithoutAnErrorKey() throws Exception {
        // All three cases use code 200, so only the body varies: the test expects an error key or
        // a missing body to leave success false even on an HTTP success.
        assertTrue(extract(200, "{\"otp_sent\":true}").success);
        assertFalse(extract(200, "{\"error\":\"invalid number\"}").success);
        assertFalse(extract(200, null).success);
    }
}
