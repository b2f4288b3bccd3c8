/*
 * Checks both ends of OlaWebViewActivity. The bill JSON from the intent goes to the WebView as a
 * Base64 query parameter. The status string the page passes to its JavaScript interface sets the
 * activity's result code and finishes it. pay runs a page through loading, start and a reported
 * answer, so each test only checks the outcome.
 */
package to.lookup.payment.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import to.lookup.payment.ui.R;

/**
 * The Ola Money page reports the payment's outcome by the status its page hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class OlaWebViewActivityTest {

    /** Opens the page for a bill, lets it start, and has it report the given answer. */
    private static OlaWebViewActivity pay(String answer) throws Exception {
        // The bill_json extra is the only input the activity is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OlaWebViewActivity.class)
                .putExtra("bill_json", "{\"bill_id\":\"B1\",\"amount\":\"120\"}");
        OlaWebViewActivity page = Robolectric.buildActivity(OlaWebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_payment);
        ShadowWebView shadow = shadowOf(web);
        // The prefix shows the page was loaded during setup, before any client callback ran.
        assertTrue(shadow.getLastLoadedUrl().startsWith("https://om.olacabs.com?bill="));
        // ShadowWebView only records the load and calls no client callbacks, so onPageStarted is
        // invoked by hand before the interface reports, in the order a live page would follow.
        shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
        ((OlaWebViewActivity.OlaMoneyInteface) shadow.getJavascriptInterface("OlaMoney")).onPaymentDone(answer);
        return page;
    }

    @Test
    public void theBillReachesThePageWhole() throws Exception {
        // The note adds a tilde and spaces to the bill, and the decoded parameter must equal this
        // input character for character.
        String bill = "{\"bill_id\":\"B1\",\"amount\":\"120\",\"note\":\"Call at ~7 pm\"}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OlaWebViewActivity.class).putExtra("bill_json", bill);
        OlaWebViewActivity page = Robolectric.buildActivity(OlaWebViewActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_payment)).getLastLoadedUrl();
        // The parameter is decoded with the DEFAULT flag, and the round trip must return the bill
        // unchanged.
        assertEquals(bill, new String(Base64.decode(Uri.parse(url).getQueryParameter("bill"), Base64.DEFAULT)));
    }

    @Test
    public void thePageReportsSuccessOrFailureByItsStatus() throws Exception {
        // The answer is a query-style string, and only its status field decides the outcome.
        OlaWebViewActivity paid = pay("status=success&txn_id=T1");
        // The result codes are constants on PaymentUIActivity, read back through the activity's
        // shadow.
        assertEquals(PaymentUIActivity.OLA_PAYMENT_SUCCESS, shadowOf(paid).getResultCode());
        assertTrue(paid.isFinishing());

        OlaWebViewActivity failed = pay("status=failed&txn_id=T2");
        assertEquals(PaymentUIActivity.OLA_PAYMENT_FAIL, shadowOf(failed).getResultCode());
        assertTrue(failed.isFinishing());
    }
}
