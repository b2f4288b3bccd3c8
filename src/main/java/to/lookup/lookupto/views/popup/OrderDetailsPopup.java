/*
 * Shows one order's details in a popup. The launching intent supplies the order id, shop name and
 * amount for the header, and the rest is fetched from the server. initViews must run first,
 * because initData writes into the views it finds before calling callOrders. callOrders sends the
 * order id through UIController.getOrders, and on a successful reply setupUI fills in the item
 * list, address, charges, discount, payment type, status and a relative order date. A progress bar
 * shows while the request runs and is hidden on any reply.
 */
package to.lookup.lookupto.views.popup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;
import org.solovyev.android.views.llm.LinearLayoutManager;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.OrderResponse;
import to.lookup.lookupto.utils.Order;
import to.lookup.lookupto.views.adapter.OrderListAdapter;
import to.lookup.lookupto.views.customview.CustomRecyclerView;

public class OrderDetailsPopup implements PopupHelper {
    private final PopupActivity mActivity;

    private ProgressDialog mProgressDialog;
    TextView reorder,date,orderId,mTotalValue,shopName,status,deliveryCharges,mAddress,paymentStatus,mTextDelivery,mTextOfferAmount,mTextOffer;
    CustomRecyclerView mOrderList;
    String mShopName,mShopAmount;
    Bundle bundle;
    Long mOrderId;
    ImageView imageStatus,mImageDelivery,mImageOffer;
    Dialog mCustomDialog;
    ProgressBar mPb;
    public OrderDetailsPopup(PopupActivity activity) {
        mActivity = activity;
    }


    public void initData(Intent intent) { // Called after the inflation
        bundle=intent.getBundleExtra("values");
        // getLong yields 0 when the key is missing, and that 0 then becomes the order id queried.
        mOrderId=bundle.getLong("orderId");
        mShopName=bundle.getString("Name");
        mShopAmount=bundle.getString("orderAmount");
        // These setText calls need the views from initViews, which PopupActivity calls before
        // initData.
        orderId.setText("Order id :"+mOrderId);
        shopName.setText(""+mShopName);
        mTotalValue.setText(""+mShopAmount);
        callOrders();
    }

    public void initViews(final View view) { // Called after the inflation

        reorder = (TextView) view.findViewById(R.id.textReorder);
        date = (TextView) view.findViewById(R.id.textDate);
        orderId = (TextView) view.findViewById(R.id.textOrderId);
        mTotalValue = (TextView) view.findViewById(R.id.text_total_amount);
        shopName = (TextView) view.findViewById(R.id.textName);
        mPb=(ProgressBar)view.findViewById(R.id.progressbar);
        deliveryCharges = (TextView) view.findViewById(R.id.textDeliveryAmount);
        status = (TextView) view.findViewById(R.id.textStatus);
        imageStatus=(ImageView)view.findViewById(R.id.imageStatus);
        mAddress = (TextView) view.findViewById(R.id.textAddress);
        paymentStatus = (TextView) view.findViewById(R.id.textPaymentMod);
        mTextDelivery=(TextView) view.findViewById(R.id.textDelivery);
        mTextOfferAmount=(TextView) view.findViewById(R.id.textOfferAmount);
        mImageDelivery=(ImageView)view.findViewById(R.id.imageIcon);
        mImageOffer= (ImageView)view.findViewById(R.id.imageIconOffer);
        mTextOffer=(TextView)view.findViewById(R.id.textOffer);

        mOrderList = (CustomRecyclerView) view.findViewById(R.id.orderItems);
        // Sets up a vertical, non-reversed list using the org.solovyev llm layout manager.
        LinearLayoutManager mLayoutManager = new org.solovyev.android.views.llm.LinearLayoutManager(mActivity, org.solovyev.android.views.llm.LinearLayoutManager.VERTICAL, false);
        mOrderList.setLayoutManager(mLayoutManager);
        // Tells the RecyclerView that adapter changes never alter the list's own size.
        mOrderList.setHasFixedSize(true);
    }

    public void onCustomPopupDismiss() { // Called when the popup is about to be dismissed
        mActivity.finish();
    }

    @Override
    public void clearFeedback(Intent intent) {

    }

    public int getLayoutResource() {
        return R.layout.dialog_view_order;
    }


    private void dismissProgress() {

        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void callOrders()
    {
        mPb.setVisibility(View.VISIBLE);
        OrderResponse mResponse = new OrderResponse();
        mResponse.mOrderId = mOrderId;

        UIController.getOrders(mActivity, mResponse, new IResultListener<OrderResponse>() {
            @Override
            public void onResult(OrderResponse result) {
                // On failure only the header from initData remains, and the progress bar is hidden
                // in both cases.
                if(result.success) {
                    setupUI(result.mOrder);

                }
                mPb.setVisibility(View.GONE);

            }
        });

    }

    private void setupUI(Order order)
    {
        OrderListAdapter mOrderListAdapter=new OrderListAdapter(mActivity,order);
        mOrderList.setAdapter(mOrderListAdapter);
        mAddress.setText(""+order.mAddress);
        // If both charges are numeric, they are added before " Rs" is appended, because +
        // evaluates left to right; for example, 20 and 10 show "30 Rs".
        deliveryCharges.setText(order.mDeliveryCharge+order.mExtraCharges+" Rs");
        // The offer row appears only for a non-zero discount, while the delivery row below always
        // appears.
        if(order.mDiscountAmount!=0) {
            mTextOfferAmount.setText(order.mDiscountAmount+" Rs");
            mTextOffer.setVisibility(View.VISIBLE);
            mImageOffer.setVisibility(View.VISIBLE);
        }
        mTextDelivery.setVisibility(View.VISIBLE);
        mImageDelivery.setVisibility(View.VISIBLE);
        paymentStatus.setText(""+order.mPaymentType);
        // Only DELIVERED and CANCELLED are shown word for word; any other status shows as IN
        // PROGRESS with the progress icon.
        if (order.mOrderStatus.equals("DELIVERED")) {
            status.setText(order.mOrderStatus);
            imageStatus.setImageResource(R.drawable.ic_order_delivered);
        } else if (order.mOrderStatus.equals("CANCELLED")){
            status.setText(order.mOrderStatus);
            imageStatus.setImageResource(R.drawable.ic_order_cancelled);
        }
        else{
            status.setText("IN PROGRESS");
            imageStatus.setImageResource(R.drawable.ic_order_progress);
        }
        PrettyTime p = new PrettyTime();
        // mOrderDate must be a decimal string of epoch milliseconds, or Long.parseLong throws
        // NumberFormatException. PrettyTime renders the date relative to now, such as "2 days
        // ago".
        date.setText(p.format(new Date(Long.parseLong(order.mOrderDate))));
    }


}
