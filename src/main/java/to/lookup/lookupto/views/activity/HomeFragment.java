/*
 * onCreateView reads the arguments, falling back to the assistant's defaults. It wires the input,
 * copy and attach controls, sends any request card once, and asks the server for history. The
 * loader started in onActivityCreated then feeds every stored change to the adapter, which is why
 * new messages and history appear without a direct call. Between onResume and onPause the shop is
 * marked as the open chat and the offline receiver listens. Copy mode is the adapter's selection
 * count mirrored into copyMode and the copy bar. The media chooser and the input bar always swap
 * visibility.
 */
package to.lookup.lookupto.views.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;

import java.util.List;

import to.lookup.lookupto.R;
import to.lookup.lookupto.constants.Constants;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.mediachooser.MediaChooserFragment;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.utils.LinearLayoutManagerWithSmoothScroller;
import to.lookup.lookupto.utils.ScrollChangeListener;
import to.lookup.lookupto.views.adapter.ChatThreadAdapter;
import to.lookup.lookupto.views.customview.TypingIndicatorFlow;
import to.lookup.lookupto.views.loader.ChatThreadLoader;
import to.lookup.lookupto.views.model.ShoppingList;

/**
 * One chat thread. On DemoHome's home tab it is the thread with the Lookup assistant (shop id
 * 1000); ChatThreadActivity hosts it with its "values" bundle as arguments (shopId, shopName,
 * shopImage, and optionally offerText, bookingText or recommendations) for a shop's thread. Rows
 * come from ChatThreadLoader through ChatThreadAdapter, and the history is fetched when the thread
 * opens. A long press on a row starts copy mode, where each long press selects or drops a row and
 * the copy bar copies the selected texts. The attach button opens the media chooser over the
 * thread.
 */
public class HomeFragment extends Fragment implements ScrollChangeListener {

    /**
     * True while rows are selected for copying. DemoHome's back press leaves this mode first.
     */
    public boolean copyMode = false;
    /**
     * Holds the media chooser while it is open. DemoHome's back press closes it next.
     */
    public View layoutMediaChooser;

    /**
     * This is the host activity, set in onCreateView and used by every listener, the receiver and
     * the loader.
     */
    private Context mContext;
    /**
     * Defaults to "1000" when there are no arguments. It keys the loader, history, read marking
     * and RUNNING_CHAT_ID.
     */
    private String mShopId;
    private String mShopName;
    private String mShopImage;
    private RecyclerView mRecyclerView;
    private ChatThreadAdapter mAdapter;
    private EditText mMessageText;
    private View mInputLayout;
    private View mCopyLayout;
    private View mTypingIndicator;
    /**
     * final, so the same callback, and therefore the same loader id, is used for this fragment's
     * lifetime.
     */
    private final ChatThreadCallback mChatThreadCallback = new ChatThreadCallback();

    /**
     * DbHelper broadcasts the shop's "we are offline" reply instead of storing it; it is shown in
     * the typing indicator.
     */
    private BroadcastReceiver mOfflineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This runs only while registered, between onResume and onPause, so offline replies
            // that arrive while paused are not shown.
            TypingIndicatorFlow.startOfflineMessageFlow(mContext, mTypingIndicator, intent.getStringExtra("message"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The home tab gives no arguments. An empty bundle makes each read below fall back to its
        // default: "1000", "Lookup" and "".
        Bundle values = getArguments() != null ? getArguments() : new Bundle();
        mShopId = values.getString("shopId", "1000");
        mShopName = values.getString("shopName", "Lookup");
        mShopImage = values.getString("shopImage", "");

        View layout = inflater.inflate(R.layout.fragment_home, container, false);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.chat_list);
        mMessageText = (EditText) layout.findViewById(R.id.message_input);
        mInputLayout = layout.findViewById(R.id.input_layout);
        mCopyLayout = layout.findViewById(R.id.copy_layout);
        mTypingIndicator = layout.findViewById(R.id.typing_indicator);
        layoutMediaChooser = layout.findViewById(R.id.layout_media_chooser);

        // The adapter casts the context to ITrueCallback, so the host activity must implement it.
        mAdapter = new ChatThreadAdapter(mContext, null, mShopImage, mShopId, mShopName, this);
        LinearLayoutManagerWithSmoothScroller layoutManager = new LinearLayoutManagerWithSmoothScroller(mContext);
        // Stacking from the end keeps a short thread at the bottom, next to the input bar.
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The listener is set each time a row view attaches, because rows are recycled. The
        // position is read when the press happens, so a reused view reports its current row.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        toggleCopySelection(mRecyclerView.getChildAdapterPosition(v));
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        layout.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a message of only spaces is never sent and the field keeps its text.
                String message = mMessageText.getText().toString().trim();
                if (!message.isEmpty()) {
                    mAdapter.sendMessage(message);
                    mMessageText.setText("");
                    // The indicator starts after every send. onLoadFinished hides it when a reply
                    // row arrives.
                    TypingIndicatorFlow.start(mContext, mTypingIndicator);
                }
            }
        });
        layout.findViewById(R.id.attach_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaChooser();
            }
        });
        layout.findViewById(R.id.address_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectAddressActivity.class);
                intent.putExtra("values", shopValues());
                startActivity(intent);
            }
        });
        layout.findViewById(R.id.copy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The selected texts are joined one per line. For example, "Hi" and "Ok" become
                // "Hi\nOk".
                clipboard.setPrimaryClip(ClipData.newPlainText("chat", TextUtils.join("\n", mAdapter.getSelectedItems())));
                AppUtils.showToast(mContext, getString(R.string.chat_copied));
                // Copying ends copy mode, so the bar hides and the selections clear.
                removeCopySelections();
            }
        });
        layout.findViewById(R.id.copy_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCopySelections();
            }
        });

        // An offer opens the thread with its text ready to send.
        if (values.getString("offerText") != null) {
            mMessageText.setText(values.getString("offerText"));
        }
        // savedInstanceState is null only on the first creation, so a rotation does not send the
        // request card again.
        if (savedInstanceState == null) {
            sendRequestCard(values);
        }
        // Unlike the request card, history is fetched on every view creation, including after
        // recreation.
        fetchHistory();
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader id comes from the callback's hashCode. Its results are delivered to mAdapter,
        // which onCreateView has already built.
        getLoaderManager().initLoader(mChatThreadCallback.hashCode(), null, mChatThreadCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Messages that arrive for the open thread are stored as read and raise no notification.
        Constants.RUNNING_CHAT_ID = mShopId;
        // DbHelper is asked to mark this shop's thread read on every resume, so messages stored
        // while away are covered.
        DbHelper.markRead(mContext, mShopId);
        // The action string must match the one DbHelper broadcasts, or offline replies never
        // arrive here.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mOfflineReceiver, new IntentFilter("set_offline_message"));
    }

    @Override
    public void onPause() {
        // Unregistered first, so nothing reaches the indicator after this point.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mOfflineReceiver);
        // While paused, no thread counts as open.
        Constants.RUNNING_CHAT_ID = null;
        super.onPause();
    }

    /**
     * A suggestion opens the thread with its request, as JSON in "bookingText" or as a
     * Recommendations object; either goes to the shop as a request card (content type 3), which the
     * adapter shows as "I would like to request for ...".
     */
    private void sendRequestCard(Bundle values) {
        // bookingText wins when both keys are set, and recommendations are read only when it is
        // absent.
        String request = values.getString("bookingText");
        if (request == null && values.getSerializable("recommendations") != null) {
            // Gson turns the Recommendations object into JSON, so both sources send the same kind
            // of text.
            request = new Gson().toJson(values.getSerializable("recommendations"));
        }
        if (request != null) {
            MessageResponse message = new MessageResponse();
            message.mLookUpUserId = mShopId;
            message.mShopName = mShopName;
            message.mShopUrl = mShopImage;
            message.mTimeStamp = System.currentTimeMillis();
            message.mMessage = request;
            message.mContentType = 3;
            UIController.sendMessage(mContext, message, new IResultListener<MessageResponse>() {
                @Override
                public void onResult(MessageResponse result) {
                }
            });
        }
    }

    /**
     * Asks the server for the messages after the newest stored one; they are written to the chat
     * table and the loader shows them.
     */
    private void fetchHistory() {
        // The request carries only the shop's id and name.
        MessageResponse response = new MessageResponse();
        response.mShopId = mShopId;
        response.mShopName = mShopName;
        UIController.getChatHistory(mContext, response, new IResultListener<MessageResponse>() {
            @Override
            public void onResult(MessageResponse result) {
                // A failure is only logged, and the thread keeps showing what is already stored.
                if (!result.success) {
                    L.e("Chat history", "not fetched for " + mShopId);
                }
            }
        });
    }

    private Bundle shopValues() {
        Bundle b = new Bundle();
        b.putString("shopId", mShopId);
        b.putString("shopName", mShopName);
        b.putString("shopImage", mShopImage);
        return b;
    }

    /**
     * NO_POSITION comes from a row that is being removed or is not yet bound, and such a press is
     * ignored.
     */
    private void toggleCopySelection(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        mAdapter.toggleSelection(position, true);
        // copyMode follows the selection count. Selecting one row turns it on; pressing that row
        // again brings the count to 0, which turns it off and hides the bar.
        copyMode = mAdapter.getSelectedItemCount() > 0;
        mCopyLayout.setVisibility(copyMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Public because ChatThreadActivity's back press calls it.
     */
    public void removeCopySelections() {
        copyMode = false;
        mAdapter.clearSelections();
        mCopyLayout.setVisibility(View.GONE);
    }

    /**
     * Opens the media chooser over the thread, telling it which shop its pictures go to.
     */
    private void openMediaChooser() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first so it does not cover the chooser.
        imm.hideSoftInputFromWindow(mMessageText.getWindowToken(), 0);
        // A shop's thread names its shop; the home tab leaves the chooser's own assistant default.
        Bundle arguments = getArguments() != null ? shopValues() : new Bundle();
        // MediaChooserFragment calls resetMediaPickerView back only when this is set.
        arguments.putBoolean("isFragment", true);
        MediaChooserFragment mediaChooserFragment = new MediaChooserFragment();
        mediaChooserFragment.setArguments(arguments);
        // replace drops any chooser already in the container, so only one is open at a time.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_media_chooser, mediaChooserFragment).commit();
        // The chooser replaces the input bar; resetMediaPickerView reverses both changes.
        layoutMediaChooser.setVisibility(View.VISIBLE);
        mInputLayout.setVisibility(View.GONE);
    }

    public void resetMediaPickerView() {
        Fragment mediaChooserFragment = getChildFragmentManager().findFragmentById(R.id.layout_media_chooser);
        if (mediaChooserFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the state has been
            // saved, instead of throwing.
            getChildFragmentManager().beginTransaction().remove(mediaChooserFragment).commitAllowingStateLoss();
        }
        // The views are reset even when no chooser fragment was found.
        layoutMediaChooser.setVisibility(View.GONE);
        mInputLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGivenPositionOnTop(int position) {
        // The custom layout manager ends this scroll with the row's top at the top of the list.
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * Placing an order from a shopping-list card goes on in the cart, which shows the list, its
     * totals and the payment options.
     */
    @Override
    public void showPaymentOptions(String chatId, ShoppingList shoppingList, Double deliveryCharges, Boolean isRetry, List<String> paymentOptions) {
        Intent intent = new Intent(mContext, CartActivity.class);
        intent.putExtra("cart", shoppingList);
        intent.putExtra("id", chatId);
        // A null isRetry counts as false: true sends 2, and false or null sends 0.
        intent.putExtra("payment_status", isRetry != null && isRetry ? 2 : 0);
        startActivity(intent);
    }

    private class ChatThreadCallback implements LoaderManager.LoaderCallbacks<ChatThreadLoader.Result> {

        @Override
        public Loader<ChatThreadLoader.Result> onCreateLoader(int id, Bundle args) {
            return new ChatThreadLoader(mContext, mShopId, true);
        }

        @Override
        public void onLoadFinished(Loader<ChatThreadLoader.Result> loader, ChatThreadLoader.Result data) {
            // Every stored change reaches the list through this callback, including rows written
            // by the history fetch or by a send.
            mAdapter.changeCursor(data.cursor);
            if (mAdapter.getItemCount() > 0) {
                // Guarded because an empty thread would give position -1. Otherwise the list jumps
                // to the newest row.
                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }
            // A reply ends the typing indicator started by the last send.
            if (mAdapter.getLastMessageType() == 2) {
                TypingIndicatorFlow.hideIndicator(mContext, mTypingIndicator);
            }
        }

        @Override
        public void onLoaderReset(Loader<ChatThreadLoader.Result> loader) {
            // Dropping the cursor on reset keeps the adapter from reading a cursor the loader no
            // longer provides.
            mAdapter.changeCursor(null);
        }
    }
}
