/*
 * Runs each payment API call on a new background thread and hands the filled response object to a
 * listener. Each method starts a Thread that calls the matching PaymentApi method, then posts the
 * listener call to a Handler. That Handler is either the one from PaymentUIActivity or one built
 * on the context's main looper. updatePaymentType instead calls its listener on the worker thread
 * itself. With a null listener the request still runs, but no one is told of the result.
 */
package to.lookup.payment.ui.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import to.lookup.payment.ui.activities.PaymentUIActivity;
import to.lookup.payment.ui.server.response.CheckBalanceResponsePayment;
import to.lookup.payment.ui.server.response.PaymentAddMoneyResponsePayment;
import to.lookup.payment.ui.server.response.SendOTPResponsePayment;
import to.lookup.payment.ui.server.response.UpdatePaymentStatusResponsePayment;
import to.lookup.payment.ui.server.response.UpdatePaymentTypeResponsePayment;
import to.lookup.payment.ui.server.response.ValidateOTPResponsePayment;
import to.lookup.payment.ui.server.response.WithdrawMoneyResponsePayment;

public class PaymentUIController {

    /**
     * this methods requests an OTP from the server
     *
     * @param context context
     */
    public static void sendOTP(final Context context, final SendOTPResponsePayment response,
                                      final String email, final String mobile,
                               final String partnerId,
                                      final PaymentIResultListener<SendOTPResponsePayment> listener) {


        Runnable backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                // The context must be a PaymentUIActivity; any other type throws
                // ClassCastException on the worker thread, so the request is never sent and the
                // listener is never called.
                final Handler handler = ((PaymentUIActivity)context).getUIHandler();

                // Runs before the post below, so the listener only sees the response after this
                // call has returned.
                PaymentApi.sendOTP(context, response,
                        email, mobile, partnerId, 0);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // A null listener just drops the result; the request has already run by
                        // this point.
                        if(listener != null)
                            listener.onResult(response);
                    }
                });
            }
        };

        // A new thread is started for each call, so calls made in a row run concurrently and can
        // finish in any order.
        new Thread(backgroundRunnable).start();
    }



    /**
     * this methods verifies the OTP
     *
     * @param context context
     * @param otp     : OTP to verify
     */
    public static void validateOTP(final Context context, final ValidateOTPResponsePayment response,
                                   final String otp, final String state, final String mobile, final String orderId,
                                   final String amount, final String partnerId,
                                   final PaymentIResultListener<ValidateOTPResponsePayment> listener) {


        Runnable backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                // Same cast as in sendOTP: the context must be a PaymentUIActivity.
                final Handler handler = ((PaymentUIActivity)context).getUIHandler();

                PaymentApi.validateOTP(context, response, otp, state, mobile, orderId, amount, partnerId, 0);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(listener != null)
                            listener.onResult(response);
                    }
                });
            }
        };

        new Thread(backgroundRunnable).start();
    }


    /**
     * this methods checks the wallet balance
     *
     * @param context context
     * @param token     : wallet token
     */
    public static void checkBalance(final Context context, final CheckBalanceResponsePayment response,
                                final String token, final String partnerId,
                                   final PaymentIResultListener<CheckBalanceResponsePayment> listener) {


        Runnable backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                // A Handler on the main looper runs the listener on the main thread, and this path
                // needs only a Context, not the activity.
                final Handler handler = new Handler(context.getMainLooper());

                PaymentApi.checkBalance(context, response, token, partnerId, 0);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(listener != null)
                            listener.onResult(response);
                    }
                });
            }
        };

        new Thread(backgroundRunnable).start();
    }


    /**
     * this methods withdraws money from the wallet
     *
     * @param context context
     * @param token     : wallet token
     */
    public static void withdrawMoney(final Context context, final WithdrawMoneyResponsePayment response,
                                     final String token, final String customerID,
                                     final String orderId, final String mobile, final String amount,
                                     final String partnerId,
                                      final PaymentIResultListener<WithdrawMoneyResponsePayment> listener) {


        Runnable backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                // Same main-looper Handler as checkBalance, so any Context works here.
                final Handler handler = new Handler(context.getMainLooper());

                PaymentApi.withdrawMoney(context, response, token, customerID, orderId, mobile, amount,
                        partnerId, 0);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(listener != null)
                            listener.onResult(response);
                    }
                });
            }
        };

        new Thread(backgroundRunnable).start();
    }



    /**
     * this methods adds money to the wallet
     *
     * @param context context
     * @param token     : wallet token
     */
    public static void addMoney(final Context context, final PaymentAddMoneyResponsePayment response,
                                     final String token, final String custId,
                                     final String email, final String mobile, final String amount, final String partnerId,
                                     final PaymentIResultListener<PaymentAddMoneyResponsePayment> listener) {


        Runnable backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                // Casts to PaymentUIActivity like sendOTP, unlike checkBalance and withdrawMoney.
                final Handler handler = ((PaymentUIActivity)context).getUIHandler();

                PaymentApi.addMoney(context, response, token, custId, email, mobile, amount,
                        partnerId, 0);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(listener != null)
                            listener.onResult(response);
                    }
                });
            }
        };

        new Thread(backgroundRunnable).start();
    }

    /**
     * this methods updates the payment status of an order
     *
     * @param context context
     * @param orderId     : order to update
     */
    public static void updatePaymentStatus(final Context context, final UpdatePaymentStatusResponsePayment response,
                                final String orderId, final String totalAmount, final String partnerId,
                                           final String status,
                                            final PaymentIResultListener<UpdatePaymentStatusResponsePayment> listener) {


        Runnable backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                // Same main-looper Handler as checkBalance, so any Context works here.
                final Handler handler = new Handler(context.getMainLooper());

                PaymentApi.updatePaymentStatus(context, response, orderId, totalAmount, partnerId, status, 0);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(listener != null)
                            listener.onResult(response);
                    }
                });
            }
        };

        new Thread(backgroundRunnable).start();
    }

    /**
     * this methods updates the payment method of an order
     *
     * @param context context
     * @param orderId     : order to update
     */
    public static void updatePaymentType(final Context context, final UpdatePaymentTypeResponsePayment response,
                                           final String orderId, final String paymentMode,
                                           final PaymentIResultListener<UpdatePaymentTypeResponsePayment> listener) {


        Runnable backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                // new Handler() needs a Looper on the current thread or it throws, and prepare may
                // run only once per thread, which holds because each call starts a fresh thread.
                Looper.prepare();
                final Handler handler = new Handler();

                PaymentApi.updatePaymentType(context, response, orderId, paymentMode, 0);

                // The listener is called directly on this worker thread, not posted to the main
                // thread, so it must not touch views itself.
                if(listener != null)
                    listener.onResult(response);
            }
        };

        new Thread(backgroundRunnable).start();
    }
 
}
