/*
 * Requests order parameters for a top-up from the server using the saved session, copies them into
 * the map the Paytm SDK reads, and starts a production transaction. onCreateView makes the request
 * only on its first run for this instance, and setRetainInstance keeps that instance across
 * re-creation. The server reply, each SDK outcome and each failure are reported to the host
 * through FragmentCallbacks. onAttach sets the host reference and onDetach clears it, and onDetach
 * also resets a field of the support Fragment through reflection.
 */
package to.lookup.payment.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.paytm.pgsdk.PaytmClientCertificate;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import to.lookup.payment.ui.R;
import to.lookup.payment.ui.events.FragmentCallbacks;
import to.lookup.payment.ui.server.PaymentIResultListener;
import to.lookup.payment.ui.server.PaymentUIController;
import to.lookup.payment.ui.server.response.PaymentAddMoneyResponsePayment;

/**
 * Asks the server for order parameters for the given amount, then runs a live Paytm transaction.
 * Every outcome while the screen is open, including request or parse failure, ends with
 * addMoneyCompleted("1") and a toast.
 */
public class AddMoneyPayTM extends Fragment {

    public static final String TAG = "AddMoneyOptionsFragment$";
    View root;
    /**
     * Created once in onCreateView and never cleared, so a non-null value marks that the order
     * request has already been made.
     */
    PaytmPGService Service;
    /**
     * Handle to the support Fragment's private mChildFragmentManager, looked up once for the
     * class; it is null if the lookup failed, and onDetach then skips the reset.
     */
    private static final Field sChildFragmentManagerField;
    /**
     * These hold the field names read from the server's JSON reply, not the SDK's parameter names.
     * Each is read with getString, so a missing field throws and ends in the catch below.
     */
    private String MID = "MID";
    private String CHANNEL_ID = "Channel";
    private String INDUSTRY_TYPE_ID = "IndustryType";
    private String WEBSITE = "WEBSITE";
    private String REQUEST_TYPE = "ReqType";
    private String THEME = "THEME";
    private String EMAIL = "EMAIL";
    private String MOBILE_NO = "MOBILE_NO";
    private String SSO_TOKEN = "SSOToken";
    private String CUST_ID = "CustId";
    private String ORDER_ID = "OrderId";
    private String TXN_AMOUNT = "TxnAmount";
    private String CALLBACK_URL = "CALLBACK_URL";
    private String CHECKSUMHASH = "CheckSum";
    private String URL = "https://api.wallet-service.example";
    /**
     * Checksum generation and validation endpoints built on URL, both handed to PaytmMerchant.
     */
    private String payTMGen = URL + "/pub/payments/generateChecksum";
    private String payTMVal = URL + "/pub/payments/validateChecksum";
    JSONObject response;
    /**
     * Amount sent to the server as given; it stays "0" only when the fragment has no arguments.
     */
    String amount = "0";

    static {
        // Runs once when the class loads; setAccessible lets onDetach write the private field.
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e("AddMoneyPayTM", "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment AddMoneyPayTM.
     */
    public static AddMoneyPayTM newInstance(String addMoneyAmount) {
        // AddMoneyFragment passes its entry text here unchanged, e.g. "100.0".
        AddMoneyPayTM fragment = new AddMoneyPayTM();
        Bundle args = new Bundle();
        args.putString("add_money_amount", addMoneyAmount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            amount = getArguments().getString("add_money_amount");
        }
        // Kept across the activity's re-creation, so its order and transaction are not started again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_add_money_options, container, false);
        // A view made again (rotation, back stack) keeps to the order already requested.
        if (Service != null)
            return root;

        // The production service is used, so any transaction started here is a live one.
        Service = PaytmPGService.getProductionService();

        final Map<String, String> paramMap = new HashMap<String, String>();

        response = null;
        // Values saved at login; a missing key gives an empty string, which is still sent.
        String token = getActivity().getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).getString("token", "");
        String email = getActivity().getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).getString("email", "");
        String mobile = getActivity().getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).getString("mobile", "");
        String custId = getActivity().getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).getString("custId", "");
        // Runs once per fragment. "1" is the partner id.
        PaymentUIController.addMoney(getActivity(), new PaymentAddMoneyResponsePayment(), token, custId, email, mobile, amount, "1",new PaymentIResultListener<PaymentAddMoneyResponsePayment>() {
            @Override
            public void onResult(PaymentAddMoneyResponsePayment result) {
                // The user left the screen before the order came: there is nothing to pay for.
                if (mListener == null)
                    return;
                // A reply with no content, or one missing any of the ten fields copied below, ends
                // as a failure: addMoneyCompleted("1") and "Something went wrong".
                try {
                    if (result.responseContent != null) {
                        response = new JSONObject(result.responseContent);
                        // Map the server's field names onto the keys the Paytm SDK expects
                        paramMap.put("MID", response.getString(MID));
                        paramMap.put("CHANNEL_ID", response.getString(CHANNEL_ID));
                        paramMap.put("INDUSTRY_TYPE_ID", response.getString(INDUSTRY_TYPE_ID));
                        paramMap.put("WEBSITE", response.getString(WEBSITE));
                        paramMap.put("REQUEST_TYPE", response.getString(REQUEST_TYPE));
                        paramMap.put("THEME", response.getString(THEME));
                        paramMap.put("SSO_TOKEN", response.getString(SSO_TOKEN));
                        paramMap.put("CUST_ID", response.getString(CUST_ID));
                        paramMap.put("ORDER_ID", response.getString(ORDER_ID));
                        paramMap.put("TXN_AMOUNT", response.getString(TXN_AMOUNT));
                        // TXN_AMOUNT in the map is the server's value, so the SDK charges what the
                        // reply states, not the local amount field.
                        PaytmOrder Order = new PaytmOrder(paramMap);
                        PaytmMerchant Merchant = new PaytmMerchant(payTMGen, payTMVal);
                        // No client certificate is passed to initialize.
                        PaytmClientCertificate Certificate = null;
                        Service.initialize(Order, Merchant, Certificate);
                        // Each of the seven callbacks below calls addMoneyCompleted("1") before
                        // its toast. Success, network loss and cancel show fixed texts; the other
                        // four show the SDK's message.
                        Service.startPaymentTransaction(getActivity(), true, true, new PaytmPaymentTransactionCallback() {
                            @Override
                            public void someUIErrorOccurred(String inErrorMessage) {

                                mListener.addMoneyCompleted("1");
                                Toast.makeText(getActivity(), inErrorMessage, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onTransactionSuccess(Bundle inResponse) {

                                mListener.addMoneyCompleted("1");
                                Toast.makeText(getActivity(), "Transaction was successful", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
                                mListener.addMoneyCompleted("1");
                                Toast.makeText(getActivity(), inErrorMessage, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void networkNotAvailable() {
                                mListener.addMoneyCompleted("1");
                                Toast.makeText(getActivity(), "Network not available", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void clientAuthenticationFailed(String inErrorMessage) {
                                mListener.addMoneyCompleted("1");
                                Toast.makeText(getActivity(), inErrorMessage, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                                mListener.addMoneyCompleted("1");
                                Toast.makeText(getActivity(), inErrorMessage, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onBackPressedCancelTransaction() {
                                mListener.addMoneyCompleted("1");
                                Toast.makeText(getActivity(), "Transaction Cancelled", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        mListener.addMoneyCompleted("1");
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    mListener.addMoneyCompleted("1");
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        });

        return root;
    }

    private FragmentCallbacks mListener;
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            mListener = (FragmentCallbacks)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentCallbacks");
        }
    }



    @Override
    public void onDetach() {
        // mListener is cleared before anything else, so a server reply that arrives after detach
        // returns early.
        mListener = null;
        super.onDetach();
        // Runs on every detach; a failure to write the field is only logged.
        if (sChildFragmentManagerField != null) {
            try {
                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Log.e("AddMoneyPayTM", "Error setting mChildFragmentManager field", e);
            }
        }
    }
}
