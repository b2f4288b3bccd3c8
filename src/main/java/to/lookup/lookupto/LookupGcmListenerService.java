/*
 * Handles incoming push messages by their numeric "type" field: chat messages, offers, feedback,
 * order and payment events, shopping-list carts and shopping-list refreshes. Each branch parses
 * JSON from the data map and stores results through DbHelper or preferences; chat and offer
 * branches also post a system notification. Chat notifications accumulate in the static
 * mNotificationCount and mNotificationList, shared by all instances in the process, so after the
 * first notified message the service switches from a single notification to an inbox-style summary
 * under the same id 100. Offers with an image download it on an AsyncTask before posting.
 */
package to.lookup.lookupto;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.constants.Constants;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.Api;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.server.response.OrderResponse;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.activity.ChatThreadActivity;
import to.lookup.lookupto.views.activity.DemoHome;

public class LookupGcmListenerService extends FirebaseMessagingService
{

    private static final String TAG = "GcmListenerService";
    Handler mHandler = new Handler();
    /**
     * Set by extractMessage: true when the latest chat message came from sender id "1000", false
     * otherwise.
     */
    public static boolean mFromLookup = false;
    /**
     * Reset to false at the start of each push message and set true once extractOffer starts
     * showing an offer.
     */
    public static boolean mOFFER = false;
    /**
     * Only ever incremented in this class; once it passes 1, every later chat notification takes
     * the inbox-style path.
     */
    public static int mNotificationCount = 0;
    public static int
            mNotificationID = 100;
    private NotificationCompat.Builder summaryNotification;
    /**
     * One line per notified chat message, formatted as sender name, colon, content; all entries
     * are replayed into the inbox summary.
     */
    public static ArrayList<String> mNotificationList = new ArrayList<>();

    Context mContext;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) 
	{
        L.e("" ,"Data value GCM  "+remoteMessage.getData().toString());
        remoteMessage.getFrom();
        Map data = remoteMessage.getData();
        // Must be set before the switch, since every branch and helper uses mContext.
        mContext = this;
        mOFFER = false;
        // Payloads lacking a type skip the switch and are only logged to crash reporting.
        if (data.containsKey("type") && data.get("type") != null)
        {
            // Types not listed here, for example 6 or 7, match no case and are ignored.
            switch (Integer.parseInt(data.get("type").toString()))
            {
            case 1:
                // Message from user
                final String message = data.get("message").toString();
                L.d("GCM from sever " + message);
                extractMessage(message);

                break;
            case 2:
                String offer = data.get("offer").toString();

                L.d("GCM from sever " + offer);
                if(offer != null){
                    try {
                        JSONObject offerObject = new JSONObject(offer);
                        // The offers_flag preference, default true, only decides whether a
                        // notification is shown; the offer is written to the database either way.
                        if(PreferenceGeneral.getInstance(mContext).getBoolean("offers_flag", true)){
                            extractOffer(offerObject);
                        }
                        DbHelper.writeOffer(mContext,offerObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
				break;
			case 3:
				String feedback = data.get("message").toString();
                L.d("GCM feedback from sever " + feedback);

				extractFeedback(feedback);
				break;

			case 4:
				//Order and payment status events.
				try
				{
					// Expected shape: message holds a JSON object whose content.event has a type
					// and a json field that is itself a JSON string, parsed into cardObj.
					JSONObject body = new JSONObject(data.get("message").toString());
                    JSONObject obj = body.getJSONObject("content");
					if (obj != null && obj.has("event"))
					{
                        JSONObject eventobj = obj.getJSONObject("event");
                        JSONObject cardObj = new JSONObject(eventobj.getString("json"));

                        if (eventobj.has("type"))
                        {
                            // The cast needs type parsed as an Integer; a string value throws
                            // ClassCastException, caught below. Event types other than 0 and 4 are
                            // ignored.
                            switch ((Integer) eventobj.get("type"))
                            {
                                case 0:
                                    //Updating order status.
                                    String statusOrder = cardObj.getString("status");
                                    String orderId = cardObj.getString("order_id");
                                    DbHelper.UpdateOrderStatus(mContext, orderId, statusOrder);
                                    break;

                                case 4: //Payment status update in payment api.
                                    final String status = cardObj.getString("payment_status");
                                    final String shoppingListId = cardObj.getString("reference_id");

                                    // Orders are fetched first; the payment status is written to
                                    // the shopping list only in the callback, once the result
                                    // arrives.
                                    UIController.getOrders(mContext, new OrderResponse(), new IResultListener<OrderResponse>() {
                                        @Override
                                        public void onResult(OrderResponse result) {

                                            DbHelper.shoppingListPaymentUpdate(mContext, shoppingListId, status);
                                        }
                                    });
                                    break;
                            }
                        }


					}
				}

				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

            case 5:
                //Message from user's shopping list
                String items = data.get("cart_info").toString();
                L.e ("CArt", items +"");
                L.e ("message", data.toString());

                try {
                    // cart_info is a JSON string holding business_id and an optional cart object.
                    JSONObject itmObj = new JSONObject(items);
                    String shopID = itmObj.getString("business_id");
                    L.e ("message itmObj", itmObj.toString());

                    if (itmObj.has("cart"))
                    {
                        JSONObject cartObj = itmObj.getJSONObject("cart");

                        // Only carts with an items key are stored; the cart is wrapped under a
                        // data key, so {"items":[...]} becomes {"data":{"items":[...]}}, with the
                        // shop id set on the response.
                        if (cartObj.has("items"))
                        {
                            BasicResponse response = new BasicResponse();
                            response.mShopId = shopID;
                            response.responseContent = ""+new JSONObject().put("data", cartObj);
                            DbHelper.writeShoppingList(mContext, response);
                            L.d("GCM feedback from sever " + items);
                            L.e("Write send", response.responseContent + "");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
            case 8:
                //Get shopping list for the user.
                BasicResponse basicResponse = new BasicResponse();
                basicResponse.mShoppingListId = "my-usr-id ";
                // Type 8 reads no payload fields; the list is requested from the server through
                // Api.getShoppingList.
                Api.getShoppingList(mContext, basicResponse,0);
                break;
		}
		}

        else
            try
            {
                Crashlytics.log("Data :"+data.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    }

	/**
	 * Appends the feedback object to a JSON array kept as a string in the feedbacktoshow
	 * preference, starting a new array when the preference is null or empty; stored [A] plus B
	 * becomes [A,B]. Observers of the registry content URI are then notified so they can reread
	 * it.
	 */
	private void extractFeedback(String feedbackstring){
		try {
			JSONObject feedbackObj = new JSONObject(feedbackstring);
			String currentFeedback = PreferenceGeneral.getInstance(mContext).getString("feedbacktoshow", null);
			if(currentFeedback == null || currentFeedback.isEmpty())
			{
				JSONArray feedbackarray = new JSONArray();
				feedbackarray.put(feedbackObj);
				PreferenceGeneral.getInstance(mContext).addPreference("feedbacktoshow",feedbackarray.toString());
			}
			else{

				JSONArray feedbackarray = new JSONArray(currentFeedback);
				feedbackarray.put(feedbackObj);
				PreferenceGeneral.getInstance(mContext).addPreference("feedbacktoshow",feedbackarray.toString());

			}
			mContext.getContentResolver().notifyChange(Tables.Registry.CONTENT_URI, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * title, condition, business_id and business_name are required, and a missing one aborts
     * through JSONException; optString returns an empty string when image is absent, which selects
     * the text-only notification.
     */
    private void extractOffer(JSONObject offer){
        try {
            mOFFER = true;
            String mTitle = offer.getString("title");
            String mText = offer.getString("condition");
            String mImage = offer.optString("image");
            String mShopId = offer.getString("business_id");
            String mShopName = offer.getString("business_name");
            if(mImage != null && !mImage.isEmpty())
                new generatePictureStyleNotification(this, mTitle, mText, mImage, mShopId, mShopName).execute();
            else{
                Intent intent = new Intent(mContext, DemoHome.class);
                // The intent opens the home screen without keeping it in history or in recents.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                showNotificationWithOutImage(intent, mShopName, mText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a big-text notification with the app's own sound, using the app name as collapsed text
     * when message is null. FLAG_UPDATE_CURRENT lets a matching pending intent with request code
     * 10 take the new intent's extras.
     */
    private void showNotificationWithOutImage(Intent intent, String title, String message)
    {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 10, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
        RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.ic_lookup_notification)
                .setColor(getResources().getColor(R.color.l_green))
                .setContentTitle(title)
                .setContentText(message != null ? message : mContext.getString(R.string.app_name))
				.setAutoCancel(true)
				.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notification_sound))
				.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))

                .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 100 is shared with the inbox summary, so each new chat or offer notification replaces
        // the one shown before.
        mNotificationManager.notify(100, mBuilder.build());
    }

	/**
	 * Builds a summary notification listing every stored line with the default notification sound;
	 * the collapsed text shows the running count, for example "3 new messages" after three
	 * notified chats.
	 */
	private void showInboxStyleNotification(Intent intent, ArrayList<String> notificationList){
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 10, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        summaryNotification = new NotificationCompat.Builder(mContext)
                .setContentTitle("Lookup")
                .setContentText(mNotificationCount + " new messages")
                .setSmallIcon(R.drawable.ic_lookup_notification)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle("Lookup:");
        for (int i=0; i < notificationList.size(); i++) {
            inboxStyle.addLine(notificationList.get(i));
        }
        summaryNotification.setStyle(inboxStyle);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(100, summaryNotification.build());
	}

    /**
     * Downloads the offer image off the main thread, then posts a big-picture notification that
     * opens the home screen with the shop id and name in a values bundle.
     */
    public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String title, message, imageUrl;
        private String mShopId,mShopName;

        public generatePictureStyleNotification(Context context, String title, String message, String imageUrl, String ShopId, String ShopName) {
            super();
            this.mContext = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
            this.mShopId = ShopId;
            this.mShopName = ShopName;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            InputStream in;
            try {
                // A malformed URL or any I/O error is printed and null is returned, and
                // onPostExecute still builds the notification with that null picture.
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                return BitmapFactory.decodeStream(in);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * TargetApi 16 because Notification.Builder.build and BigPictureStyle need API level 16.
         */
        @Override
        @TargetApi(16)
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

        Intent intent = new Intent(mContext, DemoHome.class);
            Bundle b=new Bundle();
            b.putString("shopId", mShopId);
            b.putString("userId", "");
            b.putString("shopName", mShopName);
            b.putString("shopImage", "");
            intent.putExtra("values",b);
            // FLAG_ONE_SHOT lets this pending intent fire once; request code 100 differs from the
            // code 10 used by the text notifications.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 100, intent, PendingIntent.FLAG_ONE_SHOT);

            RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notif = new Notification.Builder(mContext)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentInfo(message)
                    .setSubText(message)
                    .setSmallIcon(R.drawable.ic_lookup_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.buddy_chat))
					.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notification_sound))
                    .setStyle(new Notification.BigPictureStyle().bigPicture(result)).build();

            // Auto-cancel is set on the flags directly; id 1 keeps this offer notification apart
            // from the id 100 ones.
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(1, notif);
        }
    }

	/**
	 * Parses a chat message, stores it, and notifies unless that sender's chat is open.
	 * content_type picks the summary line: 0 uses content.text, 1 "Image", 2 "Location", 3 "Card"
	 * when content has a card key; any other type leaves it empty.
	 */
	private void extractMessage(String messageContent)
	{
		try
		{
			String mUserId = "";
			String mShopId = "";
			String mName = "";
			String content = "";
			JSONObject jsonObject = new JSONObject(messageContent);
			mShopId = jsonObject.getString("from_id");
			mUserId = jsonObject.getString("to");
			mName = jsonObject.getString("from_name");
			if (mShopId.equals("1000"))
				mFromLookup = true;
			else
				mFromLookup = false;

			// getJSONObject throws when content is missing, so such a message is neither stored
			// nor notified.
			JSONObject mHeader = jsonObject.getJSONObject("content");

			if (jsonObject.getInt("content_type") == 0)
			{
				content = mHeader.getString("text");
			}
			else if (jsonObject.getInt("content_type") == 1)
			{
				content = "Image";
			}
			else if (jsonObject.getInt("content_type") == 2)
			{
				content = "Location";
			}
			else if (jsonObject.getInt("content_type") == 3)
			{
				// card
				if (mHeader != null && mHeader.has("card"))
				{
					content = "Card";
				}
			}

			L.d("GCM coming" + jsonObject.toString());
			DbHelper.writeIncomingMessage(this, jsonObject);

			// No notification while the chat with this sender is open, meaning RUNNING_CHAT_ID
			// equals from_id; the message was still stored above.
			if (Constants.RUNNING_CHAT_ID != null && Constants.RUNNING_CHAT_ID.equals(mShopId))
            {

            }
            else
            {
                // Count and list grow before the check, so the second notified message, count 2,
                // is the first shown as an inbox summary.
                mNotificationCount = mNotificationCount + 1;
                mNotificationList.add(mName +":"+ content);
				if (mNotificationCount > 1)
				{
					Intent intent = new Intent(mContext, DemoHome.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    showInboxStyleNotification(intent, mNotificationList);
				}
                else
                {

					// Sender "1000" opens the home screen; other senders open the chat thread with
					// shop id, user id and name in a values bundle.
					if (mShopId.equals("1000"))
					{

                        Intent intent = new Intent(mContext, DemoHome.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        showNotificationWithOutImage(intent,mName,content);

					}
					else
					{


                        Intent intent = new Intent(mContext, ChatThreadActivity.class);
						Bundle b = new Bundle();
						b.putString("shopId", mShopId);
						b.putString("userId", mUserId);
						b.putString("shopName", mName);
						b.putString("shopImage", "");
						intent.putExtra("values", b);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        showNotificationWithOutImage(intent, mName, content);
					}
				}

			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

}
