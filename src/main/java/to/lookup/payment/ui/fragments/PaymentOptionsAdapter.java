/*
 * Supplies the rows of the payment option list, each inflated from list_item with an image and a
 * balance line. Row 0 shows a logo and a balance cached under "balance" in the "lookupprefs"
 * preferences. When that value is present it is shown at once, and then a server request with the
 * stored token may replace it. Tapping a row sends an option code string to the FragmentCallbacks
 * passed in by the hosting fragment. The item count is fixed at 1, so only position 0 is ever
 * bound.
 */
package to.lookup.payment.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.payment.ui.R;
import to.lookup.payment.ui.events.FragmentCallbacks;
import to.lookup.payment.ui.server.PaymentIResultListener;
import to.lookup.payment.ui.server.PaymentUIController;
import to.lookup.payment.ui.server.response.CheckBalanceResponsePayment;

public class PaymentOptionsAdapter extends RecyclerView.Adapter<PaymentOptionsAdapter.MyViewHolder> {

    /**
     * Used for drawables, for the shared preferences and as the context of the balance request.
     */
    private final Context context;
    /**
     * The listener that receives option codes. It holds whatever value the fragment had when it
     * built this adapter.
     */
    private FragmentCallbacks mListener;

    /**
     * Looks up the two child views once per row, so binding does not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvBalance;
        public ImageView img;
        public MyViewHolder(View view) {
            super(view);
            tvBalance = (TextView) view.findViewById(R.id.balace_text);
            img=(ImageView)view.findViewById(R.id.payment_image);
        }
    }

    public PaymentOptionsAdapter(Context context, FragmentCallbacks mListener) {
        this.context = context;
        this.mListener = mListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        switch (position){
            case 0:
                // On API 21 and above the drawable is resolved against the context theme. Older
                // versions use the overload without a theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.paytm_logo, context.getTheme()));
                } else {
                    holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.paytm_logo));
                }

                SharedPreferences sharedpreferences = context.getSharedPreferences("lookupprefs", Context.MODE_PRIVATE);
                // A missing key returns the empty default, which is shown as the logged-out
                // prompt.
                String balanceValue=sharedpreferences.getString("balance","");
                if(balanceValue.isEmpty()){
                    holder.tvBalance.setText("Login to retrieve balance");
                }
                else {
                    // The cached value is wrapped in font tags, and Html.fromHtml turns them into
                    // styled text. This shows a balance right away while the fresh one is fetched.
                    String BalanceText= "<font color=#A3A3A3>CURRENT BALANCE </font> <font color=#39B24A><b>"+balanceValue+"</b</font>";
                    holder.tvBalance.setText(Html.fromHtml(BalanceText));
                    // Runs on every bind of row 0 that has a cached balance, so each rebind starts
                    // a new balance request.
                    getBalance(holder.tvBalance);
                }

                break;
            case 1:

                break;

        }

        // Report the chosen payment option to the listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (position){
                    case 0:

                        mListener.optionSelected("1");
                        break;
                    case 1:

                        mListener.optionSelected("3");
                        break;

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Reads the token from the same preferences, using an empty string if it is absent. It asks
     * PaymentUIController for the balance with partner code "1" and rewrites the given TextView
     * from the reply.
     */
    private void getBalance(final TextView tvBalance) {

        SharedPreferences sharedpreferences = context.getSharedPreferences("lookupprefs", Context.MODE_PRIVATE);

        String token=sharedpreferences.getString("token","");

        PaymentUIController.checkBalance(context,new CheckBalanceResponsePayment(), token,"1",
                new PaymentIResultListener<CheckBalanceResponsePayment>() {
                    @Override
                    public void onResult(CheckBalanceResponsePayment result) {

                        // A null body leaves the cached text in place.
                        if (result.responseContent != null) {
                            try {
                                JSONObject obj = new JSONObject(result.responseContent);

                                // getString throws JSONException when "message" is missing, and
                                // the catch below handles it. Any message other than SUCCESS
                                // leaves the text unchanged.
                                if (obj.getString("message").equals("SUCCESS")) {

                                    // The value is parsed and then concatenated as a double, so a
                                    // "data" of "150" is shown as "150.0".
                                    double bal = Double.parseDouble(obj.getString("data"));

                                    String BalanceText = "<font color=#A3A3A3>CURRENT BALANCE </font> <font color=#39B24A><b>" + bal + "</b</font>";
                                    tvBalance.setText(Html.fromHtml(BalanceText));

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }
}
