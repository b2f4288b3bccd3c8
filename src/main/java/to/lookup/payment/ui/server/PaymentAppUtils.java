package to.lookup.payment.ui.server;

import to.lookup.lookupto.utils.AppUtils;

/**
 * Device facts sent as headers with each payment request: the app's own (AppUtils).
 */
public class PaymentAppUtils extends AppUtils {
}
