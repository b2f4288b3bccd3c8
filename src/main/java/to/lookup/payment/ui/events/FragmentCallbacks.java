package to.lookup.payment.ui.events;

import android.support.v4.app.Fragment;

/**
 * Defines the callbacks for communication between a Fragment and its parent
 * Activity. This interface must be implemented by activities that contain
 * Fragments to allow an interaction in the fragment to be communicated to the
 * activity and potentially other fragments contained in that activity.
 */

public interface FragmentCallbacks {

    /**
     * AddMoneyPayTM passes "1" for every outcome, including failure and cancel, so this value
     * alone does not tell success from failure.
     */
    void addMoneyCompleted(String paymentPartnerId);

    void showProgressDialog(boolean cancelable,String message);

    void navigateTo(Fragment fragment, int layoutToBeReplaced);

    void loginCompleted(String paymentPartnerId);

    void optionSelected(String paymentPartner);

    void dismissProgressDialog();

    void paymentOTPReceived(String paymentPartnerId);

    void showLoginFragment(String paymentPartnerId, Boolean showBack);
}
