package to.lookup.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    private StubServer mServer;
    private int mCode;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Sends a request with the headers ApiFactory sends; body is JSON text or a form. */
    private JsonObject call(String method, String path, String token, Object body) throws Exception {
        Request.Builder request = new Request.Builder().url(mServer.getUrl() + path).header("user_id", "u1");
        if (token != null) {
            request.header("access_token", token);
        }
        request.method(method, body instanceof String
                ? RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (String) body) : (RequestBody) body);
        Response response = new OkHttpClient().newCall(request.build()).execute();
        mCode = response.code();
        return JsonParser.parseString(response.body().string()).getAsJsonObject();
    }

    @Test
    public void signUpVerifySearchChatAndWallet() throws Exception {
        String token = call("POST", "/applogin", "secret-of-u1", "{}").getAsJsonObject("data").get("access_token").getAsString();
        call("POST", "/verify", token, "{\"phone_number\":\"9876543210\",\"country_code\":\"91\"}");
        String otp = mServer.lastSms("9876543210").replaceAll("\\D", "");
        assertTrue(call("POST", "/verify", token, "{\"phone_number\":\"9876543210\",\"country_code\":\"91\",\"verification_code\":\"1\"}").has("error"));
        JsonObject verified = call("POST", "/verify", token,
                "{\"phone_number\":\"9876543210\",\"country_code\":\"91\",\"verification_code\":\"" + otp + "\"}").getAsJsonObject("data");
        assertEquals("u1", verified.get("user_id").getAsString());
        token = verified.get("access_token").getAsString();

        JsonArray shops = call("GET", "/businesses/search?lat=12.97&lng=77.64&page=0", token, null)
                .getAsJsonObject("data").getAsJsonArray("businesses");
        assertEquals("101", shops.get(0).getAsJsonObject().get("id").getAsString());
        for (int i = 1; i < shops.size(); i++) {
            assertTrue(shops.get(i - 1).getAsJsonObject().get("distance").getAsDouble() <= shops.get(i).getAsJsonObject().get("distance").getAsDouble());
        }
        JsonArray food = call("GET", "/businesses/search?lat=12.97&lng=77.64&filter=CATEGORY&category_id=4&page=0", token, null)
                .getAsJsonObject("data").getAsJsonArray("businesses");
        assertEquals(2, food.size());
        assertEquals("105", food.get(0).getAsJsonObject().get("id").getAsString());

        call("POST", "/chats?business_id=101", token, "{\"from_id\":\"u1\",\"from_type\":\"0\",\"to_id\":\"101\","
                + "\"content\":{\"text\":\"Hello\"},\"content_type\":\"0\",\"timestamp\":\"1700\"}");
        JsonArray chats = call("GET", "/chats?business_id=101&reverse=TRUE&timestamp=0", token, null)
                .getAsJsonObject("data").getAsJsonArray("chats");
        assertEquals("Hello", chats.get(0).getAsJsonObject().getAsJsonObject("content").get("text").getAsString());

        String state = call("POST", "/payments/sendOTP", token,
                new FormEncodingBuilder().add("mobile", "9876543210").add("payment_partner_id", "1").build()).get("state").getAsString();
        String wallet = call("POST", "/payments/validateOTP", token, new FormEncodingBuilder().add("state", state)
                .add("otp", mServer.lastSms("9876543210").replaceAll("\\D", "")).build()).get("token").getAsString();
        assertEquals("500.0", call("POST", "/payments/checkBalance", token,
                new FormEncodingBuilder().add("token", wallet).build()).get("data").getAsString());

        call("GET", "/threads", "not-issued-here", null);
        assertEquals(401, mCode);
    }
}
