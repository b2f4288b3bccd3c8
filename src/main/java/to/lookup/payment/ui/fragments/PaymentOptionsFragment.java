/*
 * Shows the list of payment options as a vertical RecyclerView. onAttach casts the host to
 * FragmentCallbacks and fails at once with a ClassCastException that names the host if it does not
 * implement the interface. onCreateView then builds a PaymentOptionsAdapter around that listener.
 * This relies on the fragment lifecycle calling onAttach before onCreateView.
 */
package to.lookup.payment.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import to.lookup.payment.ui.R;
import to.lookup.payment.ui.events.FragmentCallbacks;

public class PaymentOptionsFragment extends Fragment {
    View root;

    private FragmentCallbacks mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_payment_options, container, false);

        RecyclerView rvPaymentOptions = (RecyclerView) root.findViewById(R.id.payment_options);
        // mListener is already set here because onAttach runs before onCreateView.
        PaymentOptionsAdapter mAdapter = new PaymentOptionsAdapter(getActivity(), mListener);
        // LinearLayoutManager lays out vertically by default, giving one option per row.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvPaymentOptions.setLayoutManager(mLayoutManager);
        rvPaymentOptions.setItemAnimator(new DefaultItemAnimator());
        rvPaymentOptions.setAdapter(mAdapter);

        return root;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mListener = (FragmentCallbacks) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message that names the host, so the missing interface is obvious in
            // the crash.
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentCallbacks");
        }
    }
}
