/*
 * Every public method wraps one Api call in a Runnable and passes it, with the caller's response
 * object and listener, to run. run queues the work on LookupApplication's worker handler and, once
 * the call returns, queues onResult on the UI handler. The same response object is therefore
 * written on the worker thread and read on the UI thread. The caller sets request fields on the
 * response before calling and reads the results from it in onResult.
 */
package to.lookup.lookupto.server;

import android.content.Context;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.server.response.FeedbackResponse;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.server.response.OrderResponse;
import to.lookup.lookupto.server.response.ReferralResponse;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.server.response.UpdateProfileResponse;

/**
 * Runs each Api call on the application's worker thread, then hands the filled-in response object
 * to the listener on the UI thread. The worker is one thread, so calls run one after another in
 * the order they were made. A null listener is allowed: the call still runs.
 */
public class UIController {

    /**
     * Posts call to the worker handler, and the listener's onResult to the UI handler once call
     * has returned.
     */
    private static <T extends BasicResponse> void run(Context context, final T response,
                                                      final IResultListener<T> listener, final Runnable call) {
        // The application object must be a LookupApplication or this cast throws
        // ClassCastException; any Context of the app will do, since both handlers come from the
        // application.
        final LookupApplication application = (LookupApplication) context.getApplicationContext();
        // Returns at once, so the caller's thread is never blocked and onResult always arrives
        // later, even for a call that finishes quickly.
        application.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // If call throws, the UI post below is never made and the listener hears nothing.
                call.run();
                // Posting only after call.run() is the hand-off point: the message queue makes the
                // worker's writes to response visible to the UI thread, which reads it only once
                // call is done. The caller should leave the response alone until onResult.
                application.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the result is dropped, but the Api call has still
                        // run.
                        if (listener != null)
                            listener.onResult(response);
                    }
                });
            }
        });
    }

    /**
     * Every wrapper passes 0 as Api's third argument and ties the listener to the response's own
     * class, so onResult gets the very object passed in, not a copy.
     */
    public static void signUp(final Context context, final SignUpResponse response,
            final IResultListener<SignUpResponse> listener) {
        // The Runnable captures context and response as finals; they are used on the worker thread
        // when the call's turn comes.
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.signUp(context, response, 0);
            }
        });
    }

    public static void requestVerify(final Context context, final SignUpResponse response,
            final IResultListener<SignUpResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.requestVerify(context, response, 0);
            }
        });
    }

    public static void migrateUser(final Context context, final SignUpResponse response,
            final IResultListener<SignUpResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.migrateUser(context, response, 0);
            }
        });
    }

    public static void addModifyAddress(final Context context, final SignUpResponse response,
            final IResultListener<SignUpResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.addModifyAddress(context, response, 0);
            }
        });
    }

    /**
     * Makes the same request FetchAddressIntentService makes directly on its own thread; here the
     * caller sets mLatitude and mLongitude first and reads responseContent in onResult.
     */
    public static void getReverseGeoCode(final Context context, final SignUpResponse response,
            final IResultListener<SignUpResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.getReverseGeoCode(context, response, 0);
            }
        });
    }

    /**
     * search, getFavorites, getShop and sendLike share SearchResponse, so one listener type serves
     * all four.
     */
    public static void search(final Context context, final SearchResponse response,
            final IResultListener<SearchResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.search(context, response, 0);
            }
        });
    }

    public static void getFavorites(final Context context, final SearchResponse response,
            final IResultListener<SearchResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.getFavorites(context, response, 0);
            }
        });
    }

    public static void getShop(final Context context, final SearchResponse response,
            final IResultListener<SearchResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.getShop(context, response, 0);
            }
        });
    }

    public static void sendLike(final Context context, final SearchResponse response,
            final IResultListener<SearchResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.sendLike(context, response, 0);
            }
        });
    }

    /**
     * Passing one UpdateProfileResponse to getUserProfile and then updateProfile makes both write
     * into it, and the worker may already be running updateProfile while onResult for
     * getUserProfile reads the object.
     */
    public static void getUserProfile(final Context context, final UpdateProfileResponse response,
            final IResultListener<UpdateProfileResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.getUserProfile(context, response, 0);
            }
        });
    }

    public static void updateProfile(final Context context, final UpdateProfileResponse response,
            final IResultListener<UpdateProfileResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.updateProfile(context, response, 0);
            }
        });
    }

    /**
     * sendMessage and getChatHistory share MessageResponse; a history request queued behind a send
     * waits until that send has returned.
     */
    public static void sendMessage(final Context context, final MessageResponse response,
            final IResultListener<MessageResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.sendMessage(context, response, 0);
            }
        });
    }

    public static void getChatHistory(final Context context, final MessageResponse response,
            final IResultListener<MessageResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.getChatHistory(context, response, 0);
            }
        });
    }

    /**
     * getOrders, getCategories and getRecommendedCategories all fill an OrderResponse, so their
     * listeners are IResultListener<OrderResponse>.
     */
    public static void getOrders(final Context context, final OrderResponse response,
            final IResultListener<OrderResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.getOrders(context, response, 0);
            }
        });
    }

    public static void getCategories(final Context context, final OrderResponse response,
            final IResultListener<OrderResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.getCategories(context, response, 0);
            }
        });
    }

    public static void getRecommendedCategories(final Context context, final OrderResponse response,
            final IResultListener<OrderResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.getRecommendedCategories(context, response, 0);
            }
        });
    }

    /**
     * From here on the wrappers take BasicResponse; a subclass instance may be passed, but
     * onResult is typed to BasicResponse and must cast to reach its fields.
     */
    public static void getSuggestions(final Context context, final BasicResponse response,
            final IResultListener<BasicResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.getSuggestions(context, response, 0);
            }
        });
    }

    public static void getGreetings(final Context context, final BasicResponse response,
            final IResultListener<BasicResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.getGreetings(context, response, 0);
            }
        });
    }

    public static void checkVersions(final Context context, final BasicResponse response,
            final IResultListener<BasicResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.checkVersions(context, response, 0);
            }
        });
    }

    public static void updateShoppingList(final Context context, final BasicResponse response,
            final IResultListener<BasicResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.updateShoppingList(context, response, 0);
            }
        });
    }

    public static void getShoppingList(final Context context, final BasicResponse response,
            final IResultListener<BasicResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.getShoppingList(context, response, 0);
            }
        });
    }

    public static void modifyShoppingList(final Context context, final BasicResponse response,
            final IResultListener<BasicResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.modifyShoppingList(context, response, 0);
            }
        });
    }

    public static void checkoutShoppingList(final Context context, final BasicResponse response,
            final IResultListener<BasicResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.checkoutShoppingList(context, response, 0);
            }
        });
    }

    public static void getCheckoutStatus(final Context context, final BasicResponse response,
            final IResultListener<BasicResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.getCheckoutStatus(context, response, 0);
            }
        });
    }

    public static void updateCheckout(final Context context, final BasicResponse response,
            final IResultListener<BasicResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.updateCheckout(context, response, 0);
            }
        });
    }

    /**
     * The wrapper is named reorderItemById while it runs Api.reorderByOrderId.
     */
    public static void reorderItemById(final Context context, final BasicResponse response,
            final IResultListener<BasicResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.reorderByOrderId(context, response, 0);
            }
        });
    }

    public static void sendFeedback(final Context context, final FeedbackResponse response,
            final IResultListener<FeedbackResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.sendFeedback(context, response, 0);
            }
        });
    }

    /**
     * A slow call holds up every one queued after it, so a referral sent right after feedback
     * waits for the feedback call to return.
     */
    public static void sendRferral(final Context context, final ReferralResponse response,
            final IResultListener<ReferralResponse> listener) {
        run(context, response, listener, new Runnable() {
            @Override
            public void run() {
                Api.sendReferral(context, response, 0);
            }
        });
    }
}
