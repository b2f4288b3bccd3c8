package to.lookup.payment.ui.utils;

import android.graphics.Color;

/**
 * Values shared by the payment screens.
 */
public class UIConstants {

    /**
     * The key_flow value that opens the wallet (balance and add money); 3 is paying an order and
     * 10 changing an order's payment type.
     */
    public static final int WALLET_FLOW = 1;

    /**
     * Colour of the titles on the payment screens' action bars.
     */
    public static final int actionBarItemColor = Color.WHITE;
}
