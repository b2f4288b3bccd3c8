/*
 * Renders a RecyclerView list of payment option keys, each row showing a logo and a status line
 * picked by the key's string. The caller hands over a list through setOptionsList, which swaps the
 * list reference and refreshes every row, and rows read it by position while binding. For the
 * "ONLINE" key a row reads a cached balance and a token from the private "lookupprefs"
 * preferences, so what it shows depends on what other code stored there. A private helper can ask
 * the payment controller for a fresh balance, render it into a given TextView and write it back
 * under the same "balance" key.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import to.lookup.lookupto.R;
import to.lookup.payment.ui.server.PaymentIResultListener;
import to.lookup.payment.ui.server.PaymentUIController;
import to.lookup.payment.ui.server.response.CheckBalanceResponsePayment;

public class PaymentOptionsAdapter extends RecyclerView.Adapter{
    private LayoutInflater inflater;
    /**
     * Starts empty so getItemCount returns 0 before any options are set; setOptionsList assigns
     * the caller's list itself, so later edits to that list are read by the adapter without a
     * refresh.
     */
    private List<String> optionsList = new ArrayList<>();
    private Context context;

    public PaymentOptionsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context=context;

    }


    public void setOptionsList(List<String> optionsList){
        this.optionsList = optionsList;
        notifyDataSetChanged();
    }

    /**
     * No bounds check: an index outside 0 to size-1 throws from List.get.
     */
    public String getItemForPosition(int pos){
        return optionsList.get(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType, since this class does not override
        // getItemViewType.
        View view = inflater.inflate(R.layout.list_item, parent, false);
        PaymentOptionsViewHolder holder = new PaymentOptionsViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Get current position data.
        PaymentOptionsViewHolder holderItems = (PaymentOptionsViewHolder)holder;
        // Content is chosen by an exact, case-sensitive match on the option string; any other
        // value reaches default and leaves a recycled row's image and text as its previous binding
        // set them.
        String optionName = optionsList.get(position);
        switch(optionName) {
            case "ONLINE":
                // The theme-aware getDrawable overload exists only from API 21 (LOLLIPOP); older
                // devices use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    holderItems.img.setImageDrawable(context.getResources().getDrawable(R.drawable.paytm_logo,context.getTheme()));
                } else {
                    holderItems.img.setImageDrawable(context.getResources().getDrawable(R.drawable.paytm_logo));
                }
                // Shows whatever was last cached under "balance", defaulting to an empty string;
                // no request is made while binding.
                String balanceValue= context.getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).getString("balance", "");
                String token= context.getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).getString("token", "");
                // An empty or absent token counts as logged out, so the cached balance is not
                // shown.
                if (token.isEmpty()){
                    holderItems.tvBalance.setText("Login to retrieve balance");
                    break;
                }
                // A grey label and a green bold amount are built as HTML markup and rendered as
                // styled text below; an empty cached balance yields just the label.
                String BalanceText = "<font color=#A3A3A3>CURRENT BALANCE </font>"
                        +" <font color=#39B24A><b>"+balanceValue+"</b</font>";
                // Html.fromHtml(String, int) exists from API 24 (N), where flag 0 selects the
                // legacy mode; older releases use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holderItems.tvBalance.setText(Html.fromHtml(BalanceText,0));
                } else {
                    holderItems.tvBalance.setText(Html.fromHtml(BalanceText));

                }
                break;
            case "COD":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    holderItems.img.setImageDrawable(context.getResources().getDrawable(R.drawable.lookup_cash_logo,context.getTheme()));
                } else {
                    holderItems.img.setImageDrawable(context.getResources().getDrawable(R.drawable.lookup_cash_logo));
                }
                // Cash on delivery rows show a fixed label instead of a balance.
                holderItems.tvBalance.setText("CASH ON DELIVERY");
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return optionsList.size();
    }

    class PaymentOptionsViewHolder extends RecyclerView.ViewHolder{

        /**
         * Views are looked up once per inflated row and reused on each rebind.
         */
        TextView tvBalance;
        ImageView img;
        public PaymentOptionsViewHolder(View itemView) {
            super(itemView);
            tvBalance = (TextView) itemView.findViewById(R.id.balace_text);
            img= (ImageView)itemView.findViewById(R.id.payment_image);
        }
    }

    /**
     * Runs only when a token is stored, clearing the TextView first so no old amount shows while
     * the request is pending. When the JSON "message" equals "SUCCESS", its "data" value is
     * rendered with the same markup as onBindViewHolder and cached under "balance" for later
     * binds. A null body, another message or a JSON error leave the text empty, and errors are
     * only printed.
     */
    private void getThenUpdateBalacne(final TextView textView) {
        String token = context.getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).getString("token", "");
        if(!token.isEmpty()) {
            textView.setText("");
            PaymentUIController.checkBalance(context,new CheckBalanceResponsePayment(), token, "1", new PaymentIResultListener<CheckBalanceResponsePayment>() {
                @Override
                public void onResult(CheckBalanceResponsePayment result) {
                    try {
                        if (result.responseContent != null) {
                            JSONObject obj = new JSONObject(result.responseContent);
                            if (obj.getString("message").equals("SUCCESS")) {
                                String BalanceText = "<font color=#A3A3A3>CURRENT BALANCE </font>"
                                        + " <font color=#39B24A><b>" + obj.getString("data") + "</b</font>";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    textView.setText(Html.fromHtml(BalanceText, 0));
                                } else {
                                    textView.setText(Html.fromHtml(BalanceText));
                                }
                                context.getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).edit().putString("balance", "" + obj.getString("data")).apply();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            }
        }


}
