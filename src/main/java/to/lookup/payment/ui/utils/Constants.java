/*
 * Shared configuration constants: the database name and version, a content provider authority, SQL
 * sort suffixes and URI parameter names, the payment server base URLs, and an external wallet's
 * payment URLs, app package names and intent action for each environment.
 */
package to.lookup.payment.ui.utils;

public class Constants {
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "lookup.db";
    public static final String AUTHORITY = "to.lookup.lookupto.provider";
    /**
     * The leading space lets these be appended straight after a column name, e.g. "name" + SQL_ASC
     * gives "name ASC".
     */
    public static final String SQL_ASC = " ASC";
    public static final String SQL_DESC = " DESC";
    public static final String PARAMETER_NOTIFY = "notify";
    public static final String PARAMETER_CUSTOMQUERY = "customquery";

    public static final String SERVER_STAGING = "https://api-staging.payments.example";
    public static final String SERVER_PRODUCTION = "https://api.payments.example";

    public static final boolean isProduction = true;

    /**
     * Picked from isProduction when the class loads. Because the whole expression is a
     * compile-time constant, classes that read SERVER inline its value and must be rebuilt when
     * isProduction changes.
     */
    public static final String SERVER = isProduction ?
        SERVER_PRODUCTION: SERVER_STAGING;

    public static final String OLA_MONEY_PAYMENT_URL_STAGING = "http://sandbox" +
            ".olamoney.in/olamoney/webview/index.html";
    public static final String OLA_MONEY_PAYMENT_URL_PRODUCTION = "https://om.olacabs.com";

    public static final String OLA_MONEY_APP_PACKAGE_PRODUCTION = "com.olacabs.customer";
    public static final String OLA_MONEY_APP_PACKAGE_STAGING= "com.test.olacabs";

    public static final String OLA_MONEY_APP_INTENT= "com.olacabs.olamoney.pay";
}
