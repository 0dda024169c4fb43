/*
 * Handles broadcasts from the push SDK: action 10001 carries a message payload, and action 10002
 * carries a client id that is saved through MyGlobal. A payload is acknowledged, decoded by parse
 * into a JSONObject and dispatched on its pushType field. Chat-style types are forwarded as an
 * in-app broadcast to an open chat screen whose stored id matches, and otherwise fall back to
 * createNotification. Article types always notify, and serviceEnd only broadcasts. onReceive fills
 * the instance fields (type, ids, title, link) before calling createNotification, which reads them
 * to build the tap intent, so those fields must be set first.
 */
package com.getui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.calvatec.xkanjkan.NotifyActionActivity;
import com.calvatec.xkanjkan.R;
import com.star.item.ItemMessage;
import com.selrivo.MyGlobal;

import org.json.simple.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    /**
     * Serves as the notification channel id and name, the notify tag and the content info text, so
     * changing it moves notifications to a new channel.
     */
    public static final String BackgroundNotificationTag = "想看就看";
    /**
     * Every notification goes out with this tag and ID, so a new message replaces the one still
     * showing instead of stacking.
     */
    public static final int BackgroundNotificationID = 21;

    public final int ForegroundNotificationID = 22;

    /**
     * Set from the payload's pushType and read again by createNotification to choose extras; it
     * stays empty when the payload has no pushType, which ends processing.
     */
    private String type = "";   // 消息类型: service, article, advice, articleWithNoComment, serviceEnd
    private long serviceIdx = 0;
    private long doctorIdx = 0;
    private String body = "";
    private String title = "";
    private String content = "";
    private String linkUrl = "";
    /**
     * Falls back to 0 when an advice payload lacks adviceIdx, and is compared as a string against
     * the stored adviceChatting value.
     */
    public long adviceIdx = 0;

    private String contentType;
    private String recordIdx;
    private String sendBy;
    private long sendDate;

    private MyGlobal global;
    private Context mContext;
    public Resources res;
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        global = MyGlobal.getInstance();
        // Kept in fields because createNotification and displayNotificationMessages take no
        // context parameter.
        mContext = context;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle bundle = intent.getExtras();
        // Only two action codes are handled; anything else is ignored.
        switch (bundle.getInt("action")) {
            case 10001:

                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // res is only set on this path, and displayNotificationMessages needs it to decode
                // the large icon, so a notification can only be built after a 10001 message.
                res = context.getResources();

                // 第三方回执
                PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                // Whitespace-only payloads count as empty through isEmpty and are skipped, but the
                // feedback above has already been sent.
                if (payload != null && !isEmpty(new String(payload))) {
                    try {
                        JSONObject jData = parse(new String(payload));
                        if (jData != null && !jData.isEmpty()) {
                            type = jData.get("pushType") == null ? "" : jData.get("pushType").toString();
                            // A missing pushType breaks out of the whole switch, so nothing is
                            // shown or forwarded.
                            if(type.equals("")){
                                break;
                            }
                            if (type.equals("service")) {
                                title = jData.get("title") == null ? "" : jData.get("title").toString();
                                body = jData.get("body") == null ? "" : jData.get("body").toString();
                                // The cast holds because parse stores serviceIdx and doctorIdx as
                                // Long; if their text failed to decode, the key is absent and 0 is
                                // used.
                                serviceIdx = jData.get("serviceIdx") == null ? 0 : (Long) jData.get("serviceIdx");
                                content = jData.get("content") == null ? "" : jData.get("content").toString();
                                doctorIdx = jData.get("doctorIdx") == null ? 0 : (Long) jData.get("doctorIdx");
                                // The message goes straight to the open chat only when a chat is
                                // flagged alive and its stored id matches; for example, a stored
                                // wenidxChatting of "12" with serviceIdx 12 forwards, while
                                // serviceIdx 13 notifies instead.
                                if(global.readHistory("isChattingAlived").equals("1")) {
                                    if(global.readHistory("wenidxChatting").equals(String.valueOf(serviceIdx))){
                                        Intent i = new Intent("com.yisheng.tizhi.chatting.receive");
                                        Bundle b = new Bundle();
                                        ItemMessage itemz = new ItemMessage();
                                        itemz.setPropertys(jData);
                                        b.putSerializable("data", itemz);
                                        i.putExtras(b);
                                        i.putExtra("serviceIdx", serviceIdx);
                                        // setPackage limits the broadcast to receivers inside this
                                        // app.
                                        i.setPackage(context.getPackageName());
                                        context.sendBroadcast(i);
                                    }else{
                                        createNotification(title,content);
                                    }
                                }else{
                                    // Service notifications show content, not body, as their text.
                                    createNotification(title,content);
                                }
                            }
                            if (type.equals("article")) {
                                // Missing fields fall back to the app name and a default text;
                                // content is kept as the link the notification opens.
                                title = jData.get("title") == null ? context.getString(R.string.app_name) : jData.get("title").toString();
                                body = jData.get("body") == null ? "新消息到了!" : jData.get("body").toString();
                                linkUrl = jData.get("content") == null ? "" : jData.get("content").toString();
                                createNotification(title, body);
                            }
                            if (type.equals("advice")) {
                                content = jData.get("content") == null ? "" : jData.get("content").toString();
                                title = jData.get("title") == null ? "新消息到了" : jData.get("title").toString();
                                body = jData.get("body") == null ? "" : jData.get("body").toString();
                                doctorIdx = jData.get("doctorIdx") == null ? 0 : (Long) jData.get("doctorIdx");
                                adviceIdx = jData.get("adviceIdx") == null?0:(Long) jData.get("adviceIdx");
                                if(global.readHistory("isChattingAlived").equals("1")) {
                                    // Advice messages match adviceIdx against the stored
                                    // adviceChatting value rather than matching serviceIdx.
                                    if(global.readHistory("adviceChatting").equals(String.valueOf(adviceIdx))){
                                        Intent i = new Intent("com.yisheng.tizhi.chatting.receive");
                                        Bundle b = new Bundle();
                                        ItemMessage itemz = new ItemMessage();
                                        itemz.setPropertys(jData);
                                        b.putSerializable("data", itemz);
                                        i.putExtra("doctorIdx", doctorIdx);
                                        i.putExtras(b);
                                        i.setPackage(context.getPackageName());
                                        context.sendBroadcast(i);
                                    }else{
                                        createNotification(title,content);
                                    }
                                }else{
                                    createNotification(title,content);
                                }
                            }
                            if (type.equals("articleWithNoComment")) {
                                title = jData.get("title") == null ? context.getString(R.string.app_name) : jData.get("title").toString();
                                body = jData.get("body") == null ? "新消息到了!" : jData.get("body").toString();
                                linkUrl = jData.get("content") == null ? "" : jData.get("content").toString();
                                createNotification(title, body);
                            }
                            if(type.equals("serviceEnd")){
                                // serviceIdx is read from this payload. A missing value falls back to 0.
                                serviceIdx = jData.get("serviceIdx") == null ? 0 : (Long) jData.get("serviceIdx");
                                if(global.readHistory("isChattingAlived").equals("1")) {
                                    // An open chat gets a finish broadcast carrying the service
                                    // id; otherwise a different action is sent with no extras.
                                    Intent i = new Intent("com.yisheng.tizhi.chatting.finish");
                                    i.putExtra("serviceIdx", serviceIdx);
                                    i.setPackage(context.getPackageName());
                                    context.sendBroadcast(i);
                                }
                                else{
                                    Intent i = new Intent("com.yisheng.tizhi.chatting.intro.over");
                                    i.setPackage(context.getPackageName());
                                    context.sendBroadcast(i);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in decoding or dispatch, such as a bad cast, is printed and
                        // the message is dropped.
                        e.printStackTrace();
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)并保存到本地
                String cid = bundle.getString("clientid");

                // The client id is stored under getuiCID exactly as the bundle gave it.
                global.saveHistory("getuiCID", cid);
                break;
            default:
                break;
        }
    }

    // 解析 "key#value##key#value" 格式的透传数据，数值字段转为 long
    private JSONObject parse(String data) {
        JSONObject j = new JSONObject();

        // For "pushType#service##serviceIdx#12##title#Hi" the split gives three pairs; serviceIdx
        // becomes the Long 12 and the other values stay strings, and a repeated key keeps its last
        // value.
        String[] s = data.split("##");
        for (String x : s) {
            try {

                // A pair with no value, such as "title#" or "title", leaves k with one element, so
                // k[1] throws and the catch skips that pair; any text after a second '#' in a
                // value is dropped.
                String k[] = x.split("#");
                if (k[0].equals("adviceIdx") || k[0].equals("serviceIdx") || k[0].equals("doctorIdx") || k[0].equals("sendDate") || k[0].equals("userIdx") || k[0].equals("contentType") || k[0].equals("sendBy")) {
                    // Long.decode also accepts hex such as "0x1F"; a non-numeric value throws and
                    // the key is left out, so the later casts see null and use 0.
                    long dataS = Long.decode(k[1]);
                    j.put(k[0], dataS);
                } else {
                    j.put(k[0], k[1]);
                }

            } catch (Exception e) {
                Log.e("json-error", "error");
            }
        }
        return j;
    }

    /**
     * Only the four notifying types build a notification; for any other type this method does
     * nothing.
     */
    public void createNotification(String title,String content){
        Intent it = new Intent();
        it.setClass(mContext, NotifyActionActivity.class);
        it.putExtra("type",type);
        if(type.equals("service")||type.equals("advice")){
            // Advice payloads never set serviceIdx, so for them this extra carries whatever value
            // the field already holds.
            it.putExtra("serviceIdx", serviceIdx);
            it.putExtra("doctorIdx",doctorIdx);
            // Text starting with http is replaced by the default message so a raw link is not
            // shown as the body.
            displayNotificationMessages(title,content.startsWith("http")?"新消息到了!":content,true,true,it,BackgroundNotificationTag,BackgroundNotificationID);
            // The static doctorIdxs is set after posting, so it reflects the most recent service
            // or advice message.
            NotifyActionActivity.doctorIdxs = doctorIdx;
        }else if(type.equals("articleWithNoComment")||type.equals("article")){
            it.putExtra("title",title);
            it.putExtra("linkUrl", linkUrl);
            displayNotificationMessages(title,content.startsWith("http")?"新消息到了!":content,true,true,it,BackgroundNotificationTag,BackgroundNotificationID);
        }
    }

    private void displayNotificationMessages(String title, String message, boolean vibrate, boolean playSound, Intent intent, String Tag, int ID) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are replaced by the latest message; FLAG_IMMUTABLE keeps other apps from
        // altering it.
        PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap img = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);

        // On API 26 and above the channel must exist before notify; creating it again with the
        // same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) notificationManager.createNotificationChannel(new NotificationChannel(Tag, Tag, NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, Tag);
        // The second setDefaults call replaces the first, so the defaults applied are sound and
        // lights.
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(img)
                .setTicker(message)
                .setContentTitle(title)
                .setContentText(message).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(contentIntent).setContentInfo(
                BackgroundNotificationTag);

        final NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag and ID together identify the notification, so posting again with the same pair
        // updates it in place.
        notificationManager.notify(Tag, ID, builder.build());

        try {
            // A separate sound is played as well; MediaPlayer.create returns null when it cannot
            // prepare, which the empty catch absorbs, and the player releases itself once playback
            // ends.
            MediaPlayer mPlayer = MediaPlayer.create(global.getApplicationContext(), R.raw.alrim);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mPlayer.start();
        } catch (Exception e) {

        }
    }

    private static boolean isEmpty(String s) {
        // Null, empty and whitespace-only strings all count as empty.
        return s == null || s.length() == 0 || s.trim().length() == 0;
    }
}
