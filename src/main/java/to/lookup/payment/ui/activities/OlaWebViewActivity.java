/*
 * Loads a web payment page with the bill JSON from the launching intent packed into the query
 * string, then returns a success or failure result code to the caller. The page reports back
 * through a JavaScript bridge named "OlaMoney". The WebViewClient records each page that starts
 * loading in mCurrentPageUrl, and the bridge ignores any call unless that page's scheme and host
 * match OLA_MONEY_URL. The bridge then turns the query-string reply into JSON and finishes with
 * success only when its status is "success". Any back navigation finishes with failure.
 */
package to.lookup.payment.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.payment.ui.R;
import to.lookup.payment.ui.utils.UIConstants;

public class OlaWebViewActivity extends AppCompatActivity {

    private static final String OLA_MONEY_URL = "https://om.olacabs.com";

    private String olaMoneyBillString="";
    /**
     * Volatile because the WebViewClient writes it on the UI thread while the JavaScript bridge
     * reads it on a separate thread.
     */
    private volatile String mCurrentPageUrl;
    private WebView webPayment;
    private Toolbar toolbar;
    private TextView mToolbarBalance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ola_web_view);
        webPayment = (WebView)findViewById(R.id.web_payment);

        //toolbar changes
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        mToolbarBalance = (TextView) toolbar.findViewById(R.id.toolbar_balance);
        if(toolbar!=null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SpannableString s = new SpannableString("Ola Money");
        s.setSpan(new ForegroundColorSpan(UIConstants.actionBarItemColor),0,s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The launching intent must carry this extra; a null value fails at getBytes below.
        olaMoneyBillString  = getIntent().getStringExtra("bill_json");
        StringBuffer buffer = new StringBuffer(OLA_MONEY_URL);
        // NO_WRAP keeps the Base64 text on one line so no newline enters the URL. URLEncoder then
        // escapes the '+', '/' and '=' characters it may contain.
        String base64_bill = Base64.encodeToString(olaMoneyBillString.getBytes(), Base64.NO_WRAP);
        buffer.append("?bill=" + URLEncoder.encode(base64_bill));
        buffer.append("&phone=" + URLEncoder.encode(""));

        webPayment.getSettings().setJavaScriptEnabled(true);
        // Recording each started page lets the bridge check which host is actually loaded when it
        // is called.
        webPayment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mCurrentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
        webPayment.loadUrl(buffer.toString());

        webPayment.addJavascriptInterface(new OlaMoneyInteface() {
            @Override
            @JavascriptInterface
            public void onPaymentDone(String jsonResponse) throws JSONException, UnsupportedEncodingException {
                // Calls made while a page from another scheme or host is showing are dropped,
                // leaving the activity open.
                if (!isOlaMoneyPage(mCurrentPageUrl))
                    return;
                String jsonStringFromQueryString = getJsonStringFromQueryString(jsonResponse);
                JSONObject webJsonResponse = new JSONObject(jsonStringFromQueryString);
                Intent resultIntent = new Intent();
                int result = PaymentUIActivity.OLA_PAYMENT_FAIL;
                // getString throws JSONException when the reply has no status key. Any value other
                // than "success" keeps the failure code.
                if(webJsonResponse.getString("status").equals("success"))
                    result = PaymentUIActivity.OLA_PAYMENT_SUCCESS;
                setResult(result,resultIntent);
                finish();
            }

        },"OlaMoney");
    }


    /**
     * Only scheme and host are compared, case-insensitively; path, port and query are ignored, and
     * a null url never matches.
     */
    private static boolean isOlaMoneyPage(String url)
    {
        if (url == null)
            return false;
        Uri page = Uri.parse(url);
        Uri expected = Uri.parse(OLA_MONEY_URL);
        return expected.getScheme().equalsIgnoreCase(page.getScheme())
                && expected.getHost().equalsIgnoreCase(page.getHost());
    }

    /**
     * Builds JSON by swapping '=' and '&' for quote separators without decoding anything. For
     * example, "status=success&id=12" becomes {"status":"success","id":"12"}, so every value comes
     * out as a JSON string.
     */
    public static String getJsonStringFromQueryString(String queryString)
    {
        String res = "{\"";
        for(int i=0;i<queryString.length();i++)
        {
            if(queryString.charAt(i)=='=')
                res += "\":\"";
            else if(queryString.charAt(i)=='&')
                res += "\",\"";
            else
                res += queryString.charAt(i);
        }
        res += "\"}";
        return res;
    }


    /**
     * Used by both the toolbar arrow and the hardware back button, so leaving the page this way
     * always reports a failed payment.
     */
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        int result = PaymentUIActivity.OLA_PAYMENT_FAIL;
        setResult(result,resultIntent);
        finish();
    }

    interface OlaMoneyInteface{
        @JavascriptInterface
        void onPaymentDone(String jsonResponse) throws JSONException, UnsupportedEncodingException;
    }
}
