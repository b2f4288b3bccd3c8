/*
 * Callback that receives the finished request's filled response object.
 */
package to.lookup.payment.ui.server;

public interface PaymentIResultListener<T> {
    public void onResult(T result);
}
