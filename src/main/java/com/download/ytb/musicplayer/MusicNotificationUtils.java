/*
 * Builds one ongoing music notification with the fixed id 101, whose custom RemoteViews show the
 * title, author, thumbnail and three buttons. openNotification creates the manager, views, builder
 * and notification, wires every click intent, posts it and records when it opened.
 * updateCurrentState, updateCurrentAudio and updateNotifyPlayImg change the stored RemoteViews and
 * re-post the stored notification, so they do nothing until openNotification has run.
 * closeNotification cancels id 101, clears the manager so later updates become no-ops, and logs
 * how long it was open. currentState (1 shows the pause icon, 2 the play icon, 0 after a reset) is
 * shared by the open and update paths to skip repeated redraws.
 */
package com.download.ytb.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.syrenor.spn.music.AudioBean;
import com.syrenor.spn.music.service.EventMusicModel;
import com.syrenor.spn.music.service.MusicPlayerService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.unit.FlurryUtil;
import com.download.ytb.floatwindow.ServiceUtils;
import com.download.ytb.start.R;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.ResourceUtils;

public class MusicNotificationUtils {
    private static MusicNotificationUtils instance;

    public static MusicNotificationUtils getInstance() {
        if (instance == null) {
            synchronized (MusicNotificationUtils.class) {
                if (instance == null) {
                    instance = new MusicNotificationUtils();
                }
            }
        }
        return instance;
    }

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private RemoteViews remoteViews;
    private Notification notification;
    /**
     * Static open time in milliseconds, written by every openNotification and read by
     * closeNotification to log the duration.
     */
    private static long mOpenNotifyTimestamp = 0;

    /**
     * 打开通知栏
     */
    public Notification openNotification(Context context, String musicImgUrl, String musicTitle, String
            musicAuthor) {
        // A null status makes a tap on the notification open MusicPlayerActivity, and the play
        // button keeps the layout's own icon.
        return openNotification(context, musicImgUrl, musicTitle, musicAuthor,null);
    }

    public Notification openNotification(Context context, String musicImgUrl, String musicTitle, String
            musicAuthor, EventMusicModel.Status status) {
        // Each open overwrites the time, so the logged duration counts from the latest open: open
        // at 10 s, reopen at 40 s, close at 100 s gives "60s".
        mOpenNotifyTimestamp = System.currentTimeMillis();
        FlurryUtil.logEvent("dl_music_player_notify_play");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each call replaces the stored views; the Glide callbacks below read this field when they
        // fire, so a late image lands on whichever views are current then.
        remoteViews = new RemoteViews(context.getPackageName(),
                browser.privatebrowser.webbrowser.videodownloader.R.layout.layout_music_notification);

        builder = new NotificationCompat.Builder(context, ServiceUtils.ChannelIdMusic)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                //设置小图标
                .setSmallIcon(browser.privatebrowser.webbrowser.videodownloader.R.mipmap.ic_launcher)
                //设置标题
                .setContentTitle(ResourceUtils.readStrResToStr(com.syrenor.videoplayer.R.string.name))
                .setWhen(System.currentTimeMillis())
                .setDefaults(8)
                .setVibrate(new long[]{0})
                .setSound(null)
                .setOnlyAlertOnce(true)

                .setContent(remoteViews);
        // Channels are required from Android O on; this one is created with lights, vibration and
        // sound off, and creating an existing channel id again keeps its user settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ServiceUtils.ChannelIdMusic,
                    ServiceUtils.ChannelNameMusic,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(ServiceUtils.ChannelIdMusic);
        }
        PendingIntent pendingIntent;
        // Without a status, a tap starts the activity in a new task, because the context may not
        // be an activity; with a status, a tap sends the start-player intent to the service
        // instead.
        if (status == null) {
            Intent openActivityIntent = new Intent(YtbApplication.getContext(), MusicPlayerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(YtbApplication.getContext(),
                    1, openActivityIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(YtbApplication.getContext(), 1,
                    MusicPlayerService.getStartMusicPlayer(context), PendingIntent.FLAG_IMMUTABLE);
        }
        remoteViews.setOnClickPendingIntent(R.id.root_view, pendingIntent);
        try {
            // A null URL throws here and the catch below swallows it, so a missing URL just leaves
            // the thumbnail unset.
            if (!musicImgUrl.isEmpty()) {
                SimpleTarget target = new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // The bitmap is only set on the views and notify is not called, so an
                        // image that arrives after the post at the end shows only on the next
                        // re-post.
                        if (resource instanceof BitmapDrawable) {
                            remoteViews.setImageViewBitmap(R.id.music_thumb, ((BitmapDrawable) resource).getBitmap());
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                };
                Glide.with(YtbApplication.getContext())
                        .load(musicImgUrl)
                        .into(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置自定义的View中的内容
        remoteViews.setTextViewText(R.id.music_title, Html.fromHtml(musicTitle == null ? "" : musicTitle));

        // Html.fromHtml renders markup in the title and author; null becomes an empty string.
        remoteViews.setTextViewText(R.id.music_author, Html.fromHtml(musicAuthor == null ? "" : musicAuthor));

        // PLAYING stores 1 and shows the pause icon; any other status stores 2 and shows the play
        // icon; a null status leaves currentState as it was.
        if (status != null) {
            if (status == EventMusicModel.Status.PLAYING){
                currentState =1;
                remoteViews.setImageViewResource(R.id.play_btn, com.syrenor.videoplayer.R.drawable.svg_icon_pause);
            }else{
                currentState =2;
                remoteViews.setImageViewResource(R.id.play_btn, com.syrenor.videoplayer.R.drawable.svg_icon_play_arrow);
            }
        }

        notification = builder.build();

        //后退15秒
        Intent buttonLastIntent = new Intent().setClass(YtbApplication.getContext(), MusicPlayerActivity.MusicReceiver.class);
        // The extra value 2, 3 or 4 tells MusicReceiver which button was pressed; each
        // PendingIntent also gets its own request code, because intents that differ only in extras
        // would match and FLAG_UPDATE_CURRENT would overwrite one button's extra with another's.
        buttonLastIntent.putExtra("notification", 2);
        PendingIntent pendingIntentLastIntent = PendingIntent.getBroadcast(YtbApplication.getContext(), 2,
                buttonLastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //设置点击响应
        remoteViews.setOnClickPendingIntent(R.id.last_15s, pendingIntentLastIntent);

        //前进15秒
        Intent buttonNextIntent = new Intent().setClass(YtbApplication.getContext(), MusicPlayerActivity.MusicReceiver.class);
        buttonNextIntent.putExtra("notification", 3);
        PendingIntent pendingIntentNextIntent = PendingIntent.getBroadcast(YtbApplication.getContext(), 3,
                buttonNextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //设置点击响应
        remoteViews.setOnClickPendingIntent(R.id.next_15s, pendingIntentNextIntent);

        //播放
        Intent buttonPlayIntent = new Intent().setClass(YtbApplication.getContext(), MusicPlayerActivity.MusicReceiver.class);
        buttonPlayIntent.putExtra("notification", 4);
        PendingIntent pendingIntentPlayIntent = PendingIntent.getBroadcast(YtbApplication.getContext(), 4,
                buttonPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //设置点击响应
        remoteViews.setOnClickPendingIntent(R.id.play_btn, pendingIntentPlayIntent);


        // Every update method and closeNotification use this same id 101, so they all act on this
        // one notification.
        notificationManager.notify(101, notification);
        return notification;
    }

    int currentState = 0;

    /**
     * The state is stored before the null check, so it changes even while no notification is
     * shown, and a repeat of the stored value returns before any redraw. The thumbnail is reloaded
     * on each real state change.
     */
    public void updateCurrentState(int state, String musicImgUrl) {
        Log.d("MusicNotificationUtils", "state:1" + state);
        if (this.currentState == state) return;
        Log.d("MusicNotificationUtils", "state:2" + state);
        this.currentState = state;
        if (remoteViews != null && notificationManager != null) {
            Log.d("MusicNotificationUtils", "state:3" + state);
            if (this.currentState == 1) {
                remoteViews.setImageViewResource(R.id.play_btn, com.syrenor.videoplayer.R.drawable.svg_icon_pause);
            } else if (this.currentState == 2) {
                remoteViews.setImageViewResource(R.id.play_btn, com.syrenor.videoplayer.R.drawable.svg_icon_play_arrow);
            }
            try {
                if (!musicImgUrl.isEmpty()) {
                    SimpleTarget target = new SimpleTarget<Drawable>() {

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (resource instanceof BitmapDrawable) {
                                remoteViews.setImageViewBitmap(R.id.music_thumb, ((BitmapDrawable) resource).getBitmap());
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }
                    };
                    Glide.with(YtbApplication.getContext())
                            .load(musicImgUrl)
                            .into(target);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationManager.notify(101, notification);
        }
    }

    private AudioBean curAudioBean;

    /**
     * The check compares references, so an equal but different AudioBean still redraws. Only the
     * title is refreshed; the author and thumbnail stay as they were. A null bean is stored, but
     * nothing is redrawn.
     */
    public void updateCurrentAudio(AudioBean audioBean) {
        Log.d("MusicNotificationUtils", "updateCurrentTitle:" + curAudioBean);
        if (this.curAudioBean == audioBean) return;
        this.curAudioBean = audioBean;
        if (remoteViews != null && notificationManager != null) {
            if (this.curAudioBean == null) return;
            Log.d("MusicNotificationUtils", "state:3" + curAudioBean);
            remoteViews.setTextViewText(R.id.music_title, Html.fromHtml(audioBean.getTitle() != null ? audioBean.getTitle() : ""));
            notificationManager.notify(101, notification);
        }
    }

    /**
     * Redraws from the stored state without the equality check; with state 0 the icon stays as it
     * is, but the notification is still re-posted.
     */
    public void updateNotifyPlayImg() {
        if (remoteViews != null && notificationManager != null) {
            if (this.currentState == 1) {
                remoteViews.setImageViewResource(R.id.play_btn, com.syrenor.videoplayer.R.drawable.svg_icon_pause);
            } else if (this.currentState == 2) {
                remoteViews.setImageViewResource(R.id.play_btn, com.syrenor.videoplayer.R.drawable.svg_icon_play_arrow);
            }
            notificationManager.notify(101, notification);
        }
    }

    /**
     * 关闭通知栏
     */
    public void closeNotification() {
        // The views and builder are kept, but clearing the manager turns every update method into
        // a no-op until the next open.
        if (notificationManager != null) {
            notificationManager.cancel(101);
            notificationManager = null;
        }
        notification = null;
        currentState = 0;
        // Integer division gives whole seconds: an open at 1,000,000 ms and a close at 1,125,500
        // ms log "125s".
        FlurryUtil.logEvent("dl_music_play_notify_play_duration", "duration", (System.currentTimeMillis() - mOpenNotifyTimestamp) / 1000 + "s");
    }

    /**
     * 检查通知栏权限是否开启
     */
    public boolean checkNotificationOpen() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(YtbApplication.getContext());
        // Reports the app-wide notification switch, not the state of the music channel.
        if (manager.areNotificationsEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isStartMusic;

    public boolean isStartMusic() {
        return isStartMusic;
    }

    /**
     * Resetting currentState to 0 means the next updateCurrentState with 1 or 2 is never skipped
     * by its equality check.
     */
    public void setStartMusic(boolean startMusic) {
        this.currentState = 0;
        isStartMusic = startMusic;
    }

}
