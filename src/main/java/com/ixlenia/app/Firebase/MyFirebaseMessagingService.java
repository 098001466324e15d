/*
 * Turns each FCM data message into a custom notification: the payload supplies the title, message
 * and image link, plus the type, extra and msgid extras that go to LandingActivity when the
 * notification is tapped. The title and message are chosen or converted by the stored "country_id"
 * language, or by Language.getLang() when none is stored. An image, if one is given, is downloaded
 * on the calling thread. The small and big RemoteViews layouts get the same content, and a counter
 * kept in the "niti_id" preference gives every notification its own id. The push_type, push_extra
 * and push_msgid fields hold the last push's values, which sendNotification also reads.
 */
package com.ixlenia.app.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixlenia.app.Global;
import com.ixlenia.app.LandingActivity;
import com.ixlenia.app.MainActivity;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.include.SharedPreferencesManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM";
    /**
     * Rebuilt for every message; the small view backs the collapsed notification and the big one
     * the expanded notification.
     */
    RemoteViews contentViewBig;
    RemoteViews contentViewSmall;
    private CharSequence typeText;
    private CharSequence extraText;
    private CharSequence msgidText;
    private CharSequence contentText;
    /**
     * Hold the latest data message's type, extra and msgid; a message that fails on a later key
     * may already have overwritten the earlier ones.
     */
    private String push_type          ="";
    private String push_extra         ="";
    private String push_msgid         ="";
    /**
     * Called when message is sent to Firebase server.
     *
     * @param msgId message ID.
     */

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Intent intent = new Intent(getApplicationContext(), LandingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        try {

            // A message with no data payload skips everything below and shows nothing from this
            // method.
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> data= remoteMessage.getData();

                // Each key read here must exist (title_en and message_en too for English). A
                // missing key throws, the outer catch logs it, and no notification is shown.
                push_type = data.get("type").toString();
                push_extra = data.get("extra").toString();
                push_msgid = data.get("msgid").toString();
                String notiTitle = data.get("title").toString();
                String notiMessage = data.get("message").toString();
                String imgUrl = data.get("img_url").toString();

                // A push that starts the process finds the conversion tables not loaded yet.
                if (!Language.hasTables()) {
                    Language.init(this, MainActivity.readFile(this, "GB.txt"), MainActivity.readFile(this, "BIG5.txt"));
                }
                if(SharedPreferencesManager.contains(this, "country_id")){
                	// Because contains() was checked first, the LANG_ZHT default is never used
                	// here; LANG_ZHS passes the text through Language.big5ToGb, LANG_EN switches
                	// to the _en keys, and any other value keeps the text as received.
                	int lang = SharedPreferencesManager.getInt(this,"country_id", Global.LANG_ZHT);
                	if(lang == Global.LANG_ZHS){
                		notiTitle = Language.big5ToGb(notiTitle);
                		notiMessage = Language.big5ToGb(notiMessage);
                	}else if(lang == Global.LANG_EN){
                		notiTitle = data.get("title_en").toString();
                		notiMessage = data.get("message_en").toString();
                	}
                }else{
                	// With no stored choice, the current Language.getLang() value decides, with
                	// the same three outcomes.
                	if( Language.getLang() == Global.LANG_ZHS){
                		notiTitle = Language.big5ToGb(notiTitle);
                		notiMessage = Language.big5ToGb(notiMessage);
                	}else if( Language.getLang() == Global.LANG_EN){
                		notiTitle = data.get("title_en").toString();
                		notiMessage = data.get("message_en").toString();
                	}
                }
                
                // Only the &gt; and &lt; entities are decoded.
                notiTitle = notiTitle.replace("&gt;", ">").replace("&lt;", "<");
                notiMessage = notiMessage.replace("&gt;", ">").replace("&lt;", "<");

                // The counter starts at 0 when never saved, so the first notification gets id 1;
                // e.g. stored 4 gives request code and id 5, then 5 is saved. It is written back
                // only after notify, so a failed message does not advance it.
                int lastNotiID = SharedPreferencesManager.getInt(this, "niti_id", 0);
                long when = System.currentTimeMillis();
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                contentViewBig = new RemoteViews(getPackageName(), R.layout.custom_push);
                contentViewSmall = new RemoteViews(getPackageName(), R.layout.custom_push_small);
                // An empty img_url skips the download and leaves the layouts' image views as
                // inflated.
                if(imgUrl!=null && !imgUrl.isEmpty()){
                	// A malformed link throws here, outside the inner try, so the outer catch
                	// drops the whole notification; a failed download or decode only leaves the
                	// bitmap null.
                	URL url = new URL( imgUrl );
                	Bitmap mBitmap = null;
                    // Network I/O runs on the thread that delivered the message;
                    // try-with-resources closes the stream on success and on failure.
                    try (InputStream stream = url.openConnection().getInputStream()) {
                        mBitmap = BitmapFactory.decodeStream( stream );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(mBitmap!=null){
                	  contentViewBig.setImageViewBitmap(R.id.image_pic, mBitmap);
                	  contentViewSmall.setImageViewBitmap(R.id.image_pic, mBitmap);
                    }
                }

                // Empty text leaves the layout's own title and subtitle text in place.
                if(notiTitle!=null && !notiTitle.isEmpty()){
                    contentViewBig.setTextViewText(R.id.title, notiTitle);
                    contentViewSmall.setTextViewText(R.id.title, notiTitle);
                }

                if(notiMessage!=null && !notiMessage.isEmpty()) {
                    contentViewBig.setTextViewText(R.id.subtitle, notiMessage);
                    contentViewSmall.setTextViewText(R.id.subtitle, notiMessage);
                }


                // Both views show the receipt time formatted as a time of day in the device's
                // locale.
                contentViewBig.setTextViewText(R.id.txtTime, DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                contentViewBig.setTextViewText(R.id.txtAppName,   "ETV EDB" );
                contentViewSmall.setTextViewText(R.id.txtTime, DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                contentViewSmall.setTextViewText(R.id.txtAppName, "ETV EDB" );
                
                // These extras carry the push's routing values to LandingActivity when the
                // notification is tapped.
                Intent notificationIntent = new Intent(getApplicationContext(), LandingActivity.class);
                notificationIntent.putExtra("type", push_type);
                notificationIntent.putExtra("extra", push_extra);
                notificationIntent.putExtra("msgid", push_msgid);

                // The notification's id is the request code, so each notification keeps a
                // PendingIntent of its own with its own extras.
                PendingIntent contentIntent = PendingIntent.getActivity(this, lastNotiID + 1,
                		notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                
                // setAutoCancel removes the notification on tap; setWhen and setShowWhen stamp it
                // with the time taken above.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_launcher) // your status bar notification icon goes here
                        .setCustomContentView(contentViewSmall)
                        .setCustomBigContentView(contentViewBig)
                        .setContentTitle("Custom Notification")
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setShowWhen(true)
                        .setWhen(when);

                // From Android O on, a notification needs a channel; the id comes from the
                // default_notification_channel_id resource, so all pushes share one channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // Create the NotificationChannel
                    String id = getApplicationContext().getString(R.string.default_notification_channel_id);   // The id of the channel.
                    // Creating a channel whose id already exists updates its name and description,
                    // so the system settings show the latest push's title and message for it.
                    String name = notiTitle;  // The user-visible name of the channel.
                    String description = notiMessage;  // The user-visible description of the channel.
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                    
                    mChannel.setDescription(description);
                    // Must run before notify so the channel exists when the notification is posted
                    // to it.
                    notificationManager.createNotificationChannel(mChannel);
                    // Set the Notification Channel for the Notification Manager.
                    mBuilder.setChannelId(id);
                }
                lastNotiID+=1;
                notificationManager.notify(lastNotiID, mBuilder.build());
                SharedPreferencesManager.putInt(this, "niti_id", lastNotiID);

            }

        } catch (Throwable t) {
            // Catching Throwable means missing keys, bad links and notification errors all end
            // here with only a log line.
            Log.w(TAG, "Push message not shown", t);
        }
    }

      /**
     * Create and show a simple notification with the current content text.
     *
     * @param messageBody unused.
     */
    private void sendNotification(String messageBody) {

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = getString(R.string.app_name);
        // Set the intent that will fire when the user taps the notification
        long when = System.currentTimeMillis();
        String title= getString(R.string.app_name);
        // String concatenation turns a null contentText into the text "null".
        String text = contentText + "";

        Intent notificationIntent = new Intent(this, LandingActivity.class);
        // Uses the push fields as last set by onMessageReceived.
        notificationIntent.putExtra("type", push_type);
        notificationIntent.putExtra("extra", push_extra);
        notificationIntent.putExtra("msgid", push_msgid);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // overwrite its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(when)
                .setContentTitle(title)
                .setContentText(text);

        builder.setAutoCancel(true);
        // The LED blinks green, 5000 ms on and 5000 ms off.
        builder.setLights(Color.GREEN, 5000, 5000);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The pattern starts with a delay and then alternates: wait 100 ms, vibrate 200, pause
        // 100, vibrate 500.
        long[] pattern = new long[]{100, 200, 100, 500};
        builder.setVibrate(pattern);
        builder.setContentIntent(contentIntent);

        // The fixed id 0 makes each call replace the previous simple notification instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, builder.build());
    }
}
