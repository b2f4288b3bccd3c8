/*
 * Maps the snake_case keys of the stored account JSON onto read-only fields through Gson. There
 * are no setters and no constructor, so values come only from deserialization, and a key missing
 * from the JSON makes its getter return null. @Expose matters only to a Gson built to skip
 * unexposed fields, and all six fields are exposed.
 */
package to.lookup.lookupto.views.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account an older version of the app kept as JSON under "user" in its preferences; read once
 * to move that account to the server.
 */
public class User {

    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;
    @SerializedName("country_code")
    @Expose
    private String countryCode;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("first_name")
    @Expose
    private String firstName;

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }
}
