/*
 * Receives FCM deliveries in handleIntent and shows the app's own notification for each one. The
 * base class processes the intent first; then any notification whose tag contains
 * "FCM-Notification" is cancelled. parseData copies the extras into instance fields, and notif
 * reads those fields. notif builds the notification with an optional downloaded picture, maps
 * actionType to a target screen or URL, and posts it under pushId. handleIntent must set
 * serviceInstance and sharedPreference before notif runs, since notif depends on both. onNewToken
 * sends a refreshed token to the server, and the token is stored locally only after the server
 * replies with status "success".
 */
package garvidor.companyapp.training.PushNotification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;
import garvidor.companyapp.training.Base_Partion.Bascket.Comment.Act_CommentProduct;
import garvidor.companyapp.training.Base_Partion.Blog.BlogSingle.Act_BlogSingle;
import garvidor.companyapp.training.Base_Partion.Category_SIngle.Act_Category_Single;
import garvidor.companyapp.training.Base_Partion.Channel.Activity.ChannelComment.Act_ChannelComment;
import garvidor.companyapp.training.Base_Partion.Channel.Activity.ChannelSingle.Act_ChannelSingle;
import garvidor.companyapp.training.Base_Partion.CourseNew.Activity.Act_Course_Single_New;
import garvidor.companyapp.training.Base_Partion.Forum.Activity.ForumSingle.Act_ForumSingle;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.DiscussSingle.Act_DiscussSingle;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.Message.Act_Message;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.Support.Act_Support;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.Support.Single.Act_Support_Single;
import garvidor.companyapp.training.Base_Partion.SingleProduct.Activity.Act_ShopProductSingle;
import garvidor.companyapp.training.Base_Partion.Splash.Splash;
import garvidor.companyapp.training.Base_Partion.Training.Activity.Train_Single.Act_Training_Single;
import garvidor.companyapp.training.Component.ClsSharedPreference;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.Data.DbAdapter;
import garvidor.companyapp.training.Models.RetroResult_;
import garvidor.companyapp.training.Network.ApiClient;
import garvidor.companyapp.training.Network.RetrofitApiInterface;
import garvidor.companyapp.training.Offline_Reminder.NotificationChannelFactory;
import garvidor.companyapp.training.R;

import webinar.single.WebinarSingleActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public RetrofitApiInterface apiInterface;
    /**
     * notif uses this as the Context for resources and intents, so it must be set, as handleIntent
     * does, before notif is called.
     */
    public MyFirebaseMessagingService serviceInstance;
    /**
     * These fields outlive a single message. parseData overwrites only the keys present in a push,
     * so a missing key keeps the last push's value, except image, which a push without one clears.
     */
    public String notificationTitle, notificationBody, actionType, link = "", imageUrl;
    /**
     * Comes from the "id_push" extra. It serves as both the notification id and the PendingIntent
     * request code, so a push that repeats an id replaces the earlier notification and its pending
     * intent.
     */
    public int pushId;
    /**
     * Created in handleIntent and in onNewToken. notif reads it for login checks, and
     * Send_PushToken reads it for the API URL and to save the token.
     */
    private ClsSharedPreference sharedPreference;

    /**
     * A blocking HTTP GET on the calling thread. An IOException yields null, and decodeStream also
     * yields null when the body is not an image, so callers can get a null bitmap. Each call opens
     * its own connection.
     */
    public static Bitmap getBitmapFromURL(String link) {
        try {
            URL url = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Values are cast to String, so each extra must arrive as a string. "id_push" must be a
     * decimal number; otherwise parseInt throws, and handleIntent calls this outside its try
     * block.
     */
    private void parseData(Bundle data) {
        if (data.containsKey("gcm.notification.title"))
            notificationTitle = (String) data.get("gcm.notification.title");
        if (data.containsKey("gcm.notification.body"))
            notificationBody = (String) data.get("gcm.notification.body");
        if (data.containsKey("image"))
            imageUrl = (String) data.get("image");
        else
            imageUrl = null;

        if (data.containsKey("action_type"))
            actionType = (String) data.get("action_type");
        if (data.containsKey("link"))
            link = (String) data.get("link");
        if (data.containsKey("id_push"))
            pushId = Integer.parseInt((String) data.get("id_push"));
    }

    /**
     * Only notifications with a non-null tag containing "FCM-Notification" are cancelled. The
     * notifications posted by notif use notify(id, ...) with no tag, so this pass never removes
     * them.
     */
    private void removeFirebaseOrigianlNotificaitons() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;
        StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
        if (statusBarNotifications == null)
            return;
        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
            Log.d("FCM StatusBarNon", "tag/id: " + statusBarNotification.getTag() + " / " + statusBarNotification.getId());

            String tag = statusBarNotification.getTag();
            int id = statusBarNotification.getId();
            if (tag != null)
                if (tag.contains("FCM-Notification"))
                    notificationManager.cancel(tag, id);
        }
    }

    /**
     * Builds a client from the stored API URL and enqueues the call asynchronously, so this
     * returns before the server answers. The token is saved only when the body's status is
     * "success". Failures and other replies leave the stored token as it was. The trailing 5 is
     * passed to the service method as is.
     */
    public void Send_PushToken(String api_token, String user_uuid, String push_token, String id_android, String mac, final int type) {
        Log.i("Send_PushToken: ", "sending push token");
        Call<RetroResult_> call = ApiClient.getClient(sharedPreference.getApiUrl()).create(RetrofitApiInterface.class).Send_PushTokenService(api_token, user_uuid, push_token, id_android, mac, type, 5);
        call.enqueue(new Callback<RetroResult_>() {
            @Override
            public void onResponse(Response<RetroResult_> response, Retrofit retrofit) {
                if (response.body() != null && response.body().status.equals("success")) {
                    sharedPreference.set_push_token(push_token);
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    private DbAdapter dbAdapter;

    @Override
    public void handleIntent(Intent intent) {
        Log.d("FCM", "handleIntent");
        Bundle dataBundle = intent.getExtras();
        if (dataBundle != null) {
            Set<String> keys = dataBundle.keySet();
            for (String key : keys) {
                Log.d("FCM", "Key: " + key + " Value: " + dataBundle.get(key));
            }
        }
        // super runs first, so any notification it posts is already active when the cancel pass
        // below looks for tagged ones.
        super.handleIntent(intent);


        removeFirebaseOrigianlNotificaitons();
        // Without extras, the cancel pass still runs, but no notification of the app's own is
        // built.
        if (dataBundle == null) {

            return;
        }
        parseData(dataBundle);
        // These three must be set before notif, which reads serviceInstance and sharedPreference.
        // They are re-created on every delivery.
        serviceInstance = this;
        sharedPreference = new ClsSharedPreference(this);
        dbAdapter = new DbAdapter(serviceInstance);
        // An exception while building or posting is printed, and that push then shows nothing.
        try {
            notif(pushId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * post a notification to the user when an fcm push is received
     *
     * @param id the push id, used as the notification id and as the pending intent request code
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public void notif(int id) {
        // The channel id is the same for every push (a fixed prefix plus the app_name string), so
        // every push shares one channel.
        String channel_id = "اعلان " + serviceInstance.getResources().getString(R.string.app_name);

        NotificationCompat.Builder notification;

        // With an image URL, the bitmap is fetched twice, once for the large icon and once for the
        // big picture. A failed fetch gives a null bitmap in that slot, not an exception.
        if (imageUrl == null) {
            notification = new NotificationCompat.Builder(this, channel_id)
                    .setSmallIcon(R.drawable.ic_placholder)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationBody)
                    .setChannelId(channel_id);
        } else {
            notification = new NotificationCompat.Builder(this, channel_id)
                    .setSmallIcon(R.drawable.ic_placholder)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationBody)
                    .setChannelId(channel_id)
                    .setLargeIcon(getBitmapFromURL(imageUrl))
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromURL(imageUrl)));
        }

        Uri sound_notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android O and later, the channel's importance and settings govern how the
        // notification alerts. Priority, sound and vibration set on the builder apply on older
        // versions.
        notification.setPriority(Notification.PRIORITY_MAX).setAutoCancel(true);
        notification.setSound(sound_notification);
        // Pattern values are milliseconds, starting with a delay: wait 1000, vibrate 1000, wait
        // 1000, vibrate 1000, wait 1000.
        notification.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        Intent notificationIntent;
        // Most cases leave notificationIntent for the shared wrap below. The telegram, instagram
        // and support cases set the content intent themselves and then null it out, so it is not
        // wrapped twice.
        switch (actionType) {
            case "linksite":
                String siteLink = link;
                if (!(siteLink.contains("http://") || siteLink.contains("https://"))) {
                    siteLink = "http://" + siteLink;
                }
                URL url = null;
                try {
                    url = new URL(siteLink);
                } catch (MalformedURLException e) {
                    Log.v("myApp", "bad url entered");
                    // A link that isn't a URL opens the app instead.
                    notificationIntent = new Intent(serviceInstance, Splash.class);
                    break;
                }

                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
                break;
            case "openapp":
                notificationIntent = new Intent(serviceInstance, Splash.class);
                break;
            case "shopproduct":
                notificationIntent = new Intent(serviceInstance, Act_ShopProductSingle.class);
                notificationIntent.putExtra("product_uuid", link);
                break;
            case "commentshopproduct":
                // Login-gated targets: a logged-out user is sent to Splash instead, with no
                // extras.
                if (sharedPreference.isLoggedIn()) {
                    notificationIntent = new Intent(serviceInstance, Act_CommentProduct.class);
                    notificationIntent.putExtra("product_uuid", link);
                } else {
                    notificationIntent = new Intent(serviceInstance, Splash.class);
                }
                break;
            case "course":
                notificationIntent = new Intent(serviceInstance, Act_Course_Single_New.class);
                notificationIntent.putExtra("product_uuid", link);
                break;
            case "telegram":
                String telegramLink = link;
                if (!telegramLink.contains("https://")) {
                    telegramLink = "http://telegram.me/" + telegramLink;
                }
                notification.setContentIntent(PendingIntent.getActivity(this, id, new Intent(Intent.ACTION_VIEW, Uri.parse(telegramLink)), Global.getFlag()));
                notificationIntent = null;
                break;
            case "instagram":
                Uri uri = Uri.parse("http://instagram.com/_u/" + link);
                notificationIntent = new Intent(Intent.ACTION_VIEW, uri);
                notificationIntent.setPackage("com.instagram.android");
                // The content intent targets the Instagram app package through the "_u/" path
                // form. The catch swaps in the plain web profile URL.
                try {
                    notification.setContentIntent(PendingIntent.getActivity(this, id, notificationIntent, Global.getFlag()));
                    notificationIntent = null;
                } catch (ActivityNotFoundException e) {
                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + link));
                }
                break;
            case "close":
                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                break;
            case "webinarSingle":
                notificationIntent = new Intent(serviceInstance, WebinarSingleActivity.class);
                notificationIntent.putExtra("product_uuid", link);
                break;
            case "category":
                notificationIntent = new Intent(serviceInstance, Act_Category_Single.class);
                notificationIntent.putExtra("product_uuid", link);
                break;
            case "forum":
                notificationIntent = new Intent(serviceInstance, Act_ForumSingle.class);
                notificationIntent.putExtra("message_uuid", link);
                break;
            case "message":
                if (sharedPreference.isLoggedIn()) {
                    notificationIntent = new Intent(serviceInstance, Act_Message.class);
                } else {
                    notificationIntent = new Intent(serviceInstance, Splash.class);
                }
                break;
            case "product_support_single":
                notificationIntent = new Intent(serviceInstance, Act_Support_Single.class);
                notificationIntent.putExtra("question_uuid", link);
                notification.setContentIntent(PendingIntent.getActivity(this, id, notificationIntent, Global.getFlag()));
                notificationIntent = null;
                break;
            case "product_support_list":
                notificationIntent = new Intent(serviceInstance, Act_Support.class);
                notificationIntent.putExtra("product_uuid", this.link);
                notification.setContentIntent(PendingIntent.getActivity(this, id, notificationIntent, Global.getFlag()));
                notificationIntent = null;
                break;
            case "blogSingle":
                notificationIntent = new Intent(serviceInstance, Act_BlogSingle.class);
                notificationIntent.putExtra("product_uuid", this.link);
                break;
            case "singlechannel":
                if (sharedPreference.isLoggedIn()) {
                    notificationIntent = new Intent(serviceInstance, Act_ChannelSingle.class);
                    notificationIntent.putExtra("uuid", this.link);
                } else {
                    notificationIntent = new Intent(serviceInstance, Splash.class);
                }
                break;
            case "channelSingle":
                notificationIntent = new Intent(serviceInstance, Act_ChannelSingle.class);
                notificationIntent.putExtra("uuid", this.link);
                break;
            case "training":
            case "comment":
                notificationIntent = new Intent(serviceInstance, Act_Training_Single.class);
                notificationIntent.putExtra("product_uuid", link);
                break;
            case "quizSingle":
            case "quizList":
            case "dictionary":
                // These targets go through Act_Getpush, which routes on the action_type and link
                // extras once app_name is the one it accepts.
                notificationIntent = new Intent(serviceInstance, Act_Getpush.class);
                notificationIntent.putExtra("action_type", this.actionType);
                notificationIntent.putExtra("link", this.link);
                notificationIntent.putExtra("app_name", "sampleapp");
                break;
            case "discuss":
                notificationIntent = new Intent(serviceInstance, Act_DiscussSingle.class);
                notificationIntent.putExtra("message_uuid", link);
                break;
            case "commentchannelpost":
                if (sharedPreference.isLoggedIn()) {
                    notificationIntent = new Intent(serviceInstance, Act_ChannelComment.class);
                    notificationIntent.putExtra("messageTitle_uuid", link);
                } else {
                    notificationIntent = new Intent(serviceInstance, Splash.class);
                }
                break;
            default:
                notificationIntent = new Intent(serviceInstance, Splash.class);
                break;
        }
        // Wraps the chosen intent with request code id and Global.getFlag(). Cases that nulled
        // notificationIntent have already set their content intent.
        if (notificationIntent != null) {
            PendingIntent contentIntent = PendingIntent.getActivity(this, id, notificationIntent, Global.getFlag());
            notification.setContentIntent(contentIntent);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O. The channel is created or re-registered on every
        // push, with the current push's title as its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannelFactory.createHighPriorityChannel(channel_id, notificationTitle));
        }
        // Posted with no tag, under id, so a later push with the same pushId replaces this one.
        notificationManager.notify(id, notification.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only records the service instance. Showing the notification happens in handleIntent.
        super.onMessageReceived(message);
        Log.i("TAG", "onMessageReceived: ");
        serviceInstance = this;
    }

    @Override
    public void onNewToken(@NonNull String push_token) {
        super.onNewToken(push_token);

        //register the new token with the server

        sharedPreference = new ClsSharedPreference(this);
        // The token is sent only once an API URL has been stored. The type argument 0 is passed
        // through to Send_PushToken.
        if (!sharedPreference.getApiUrl().equals("")) {
            Send_PushToken(
                    sharedPreference.get_api_token(),
                    sharedPreference.get_uuid(),
                    push_token,
                    Global.getDeviceId2(this),
                    Global.getMacAddr(),
                    0);
        }
    }
}
