/*
 * Keeps its own copy of the queue and an index into it, and drives one MediaPlayer for the track
 * at that index. Callers send the queue with actionInit, then actionStart to play; later Intents
 * toggle, step, pause, query or stop through onStartCommand. Every change goes through post, which
 * records the status and sends it with the current track on the event bus. openMusicPlayer hands
 * the queue back to MusicCtrlHelper and the player screen.
 */
package com.syrenor.spn.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.common.unit.ALog;
import com.common.unit.util.EventbusUtils;
import com.syrenor.spn.music.AudioBean;
import com.syrenor.spn.music.MusicCtrlHelper;
import com.syrenor.spn.music.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the music queue in the background after the music player screen has closed, and posts an
 * EventMusicModel on the event bus at every change, which the screens (floating player) and the
 * notification follow. Every action arrives as an Intent (see the action* helpers).
 */
public class MusicPlayerService extends Service {

    /**
     * Each action name selects one branch of onStartCommand; the static helpers below build
     * Intents with them.
     */
    private static final String ACTION_INIT = "com.syrenor.spn.music.INIT";
    private static final String ACTION_START = "com.syrenor.spn.music.START";
    private static final String ACTION_CHANGE_PLAY_STATE = "com.syrenor.spn.music.CHANGE_PLAY_STATE";
    private static final String ACTION_PREVIOUS = "com.syrenor.spn.music.PREVIOUS";
    private static final String ACTION_NEXT = "com.syrenor.spn.music.NEXT";
    private static final String ACTION_QUERY = "com.syrenor.spn.music.QUERY";
    private static final String ACTION_PAUSE = "com.syrenor.spn.music.PAUSE";
    private static final String ACTION_STOP = "com.syrenor.spn.music.STOP";
    private static final String ACTION_START_MUSIC_PLAYER = "com.syrenor.spn.music.START_MUSIC_PLAYER";

    private static final String EXTRA_AUDIOS = "audios";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_SEEK = "seek";
    private static final String EXTRA_PLAYING = "playing";

    private final ArrayList<AudioBean> audios = new ArrayList<>();
    /**
     * Index of the current track in audios; current() yields null when it lies outside the list.
     */
    private int index;
    private MediaPlayer player;
    private EventMusicModel.Status status = EventMusicModel.Status.NOT_INIT;

    public static Intent getStartMusicPlayer(Context context) {
        return new Intent(context, MusicPlayerService.class).setAction(ACTION_START_MUSIC_PLAYER);
    }

    /** The queue the screen plays and the index of its current track. */
    public static void actionInit(Context context, List<AudioBean> audios, int position) {
        // The list is copied into an ArrayList so the queue goes as one Serializable extra and
        // later changes to the caller's list do not reach the service.
        context.startService(new Intent(context, MusicPlayerService.class).setAction(ACTION_INIT)
                .putExtra(EXTRA_AUDIOS, new ArrayList<>(audios)).putExtra(EXTRA_POSITION, position));
    }

    /** Goes on with the current track from positionMs, playing or paused. */
    public static void actionStart(Context context, long positionMs, boolean playing) {
        context.startService(new Intent(context, MusicPlayerService.class).setAction(ACTION_START)
                .putExtra(EXTRA_SEEK, positionMs).putExtra(EXTRA_PLAYING, playing));
    }

    public static void actionChangePlayState(Context context) {
        send(context, ACTION_CHANGE_PLAY_STATE);
    }

    public static void actionPreviousStart(Context context) {
        send(context, ACTION_PREVIOUS);
    }

    public static void actionNextStart(Context context) {
        send(context, ACTION_NEXT);
    }

    public static void actionQuery(Context context) {
        send(context, ACTION_QUERY);
    }

    public static void actionPause(Context context) {
        send(context, ACTION_PAUSE);
    }

    public static void actionStop(Context context) {
        send(context, ACTION_STOP);
    }

    public static void actionStartMusicPlayer(Context context) {
        context.startService(getStartMusicPlayer(context));
    }

    private static void send(Context context, String action) {
        context.startService(new Intent(context, MusicPlayerService.class).setAction(action));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Offers no binder; the service is only driven through started Intents.
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent or action does nothing; START_NOT_STICKY on every path means the system
        // does not recreate the service after killing it.
        String action = intent == null ? null : intent.getAction();
        if (action == null) return START_NOT_STICKY;
        switch (action) {
            case ACTION_INIT:
                List<AudioBean> list = (List<AudioBean>) intent.getSerializableExtra(EXTRA_AUDIOS);
                audios.clear();
                if (list != null) audios.addAll(list);
                // INIT only stores the queue and index without playing; a missing position falls
                // back to 0.
                index = intent.getIntExtra(EXTRA_POSITION, 0);
                break;
            case ACTION_START:
                play(intent.getLongExtra(EXTRA_SEEK, 0), intent.getBooleanExtra(EXTRA_PLAYING, true));
                break;
            case ACTION_CHANGE_PLAY_STATE:
                // Toggle: pause when playing, resume the prepared player when paused, and
                // otherwise (preparing, stopped or never started) prepare the current track again
                // from 0 ms.
                if (status == EventMusicModel.Status.PLAYING) {
                    pause();
                } else if (status == EventMusicModel.Status.PAUSED && player != null) {
                    player.start();
                    post(EventMusicModel.Status.PLAYING);
                } else {
                    play(0, true);
                }
                break;
            case ACTION_PREVIOUS:
                move(-1);
                break;
            case ACTION_NEXT:
                move(1);
                break;
            case ACTION_QUERY:
                // Reposts the present status, so listeners receive the state and track without any
                // change having happened.
                post(status);
                break;
            case ACTION_PAUSE:
                pause();
                break;
            case ACTION_STOP:
                release();
                post(EventMusicModel.Status.STOP);
                stopSelf();
                break;
            case ACTION_START_MUSIC_PLAYER:
                openMusicPlayer();
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    private AudioBean current() {
        return index >= 0 && index < audios.size() ? audios.get(index) : null;
    }

    private void play(long seekMs, boolean playing) {
        // The track is read before the old player is released, and every play releases it, so at
        // most one MediaPlayer exists.
        AudioBean audio = current();
        release();
        if (audio == null) {
            post(EventMusicModel.Status.NOT_INIT);
            return;
        }
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            if (audio.url != null) {
                player.setDataSource(audio.url);
            } else {
                player.setDataSource(this, audio.getContentUri());
            }
            // On completion the queue advances with wrap-around, so it loops from the last track
            // back to the first.
            player.setOnCompletionListener(mp -> move(1));
            player.setOnPreparedListener(mp -> {
                mp.seekTo((int) seekMs);
                if (playing) mp.start();
                // A prepared track that should not play is reported as PAUSED, so the toggle can
                // later resume it.
                post(playing ? EventMusicModel.Status.PLAYING : EventMusicModel.Status.PAUSED);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                ALog.e("MusicPlayerService-play-failed->" + what + "," + extra);
                release();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and skip on to the next track.
                post(EventMusicModel.Status.STOP);
                return true;
            });
            // Until it is prepared, the new player is neither playing nor paused.
            status = EventMusicModel.Status.NOT_INIT;
            player.prepareAsync();
        } catch (Exception e) {
            ALog.e("MusicPlayerService-play-failed->" + e);
            release();
            post(EventMusicModel.Status.STOP);
        }
    }

    /** The next (+1) or previous (-1) track, wrapping around the queue. */
    private void move(int step) {
        if (audios.isEmpty()) return;
        // Java's % keeps the sign, so the size is added before the second modulo: with 3 tracks,
        // index 0 and step -1 give ((-1 % 3) + 3) % 3 = 2, the last track.
        index = ((index + step) % audios.size() + audios.size()) % audios.size();
        play(0, true);
    }

    private void pause() {
        // Pausing applies only to a playing player; while preparing or stopped it does nothing and
        // posts nothing.
        if (player != null && status == EventMusicModel.Status.PLAYING) {
            player.pause();
            post(EventMusicModel.Status.PAUSED);
        }
    }

    /** The music player screen takes over the queue at the current track and position. */
    private void openMusicPlayer() {
        AudioBean audio = current();
        if (audio == null) return;
        // The position is read before release, since the player cannot report it afterwards.
        long position = player != null ? player.getCurrentPosition() : 0;
        release();
        // MusicCtrlHelper receives the same queue, renumbering each track's index and state, so
        // the screen opened with from "musicList" plays it.
        MusicCtrlHelper.INSTANCE.updateMusic(audios);
        // With no url the uri text is used; String.valueOf turns a null uri into "null".
        String url = audio.url != null ? audio.url : String.valueOf(audio.getContentUri());
        MusicUtils.startMusicPlayer(this, audio.getTitle(), position, audio.getCover(), url, "",
                !url.startsWith("http"), "musicList", false);
        post(EventMusicModel.Status.NOT_INIT);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void post(EventMusicModel.Status newStatus) {
        // The status is recorded even when the event carries a null track, e.g. NOT_INIT after
        // playing an empty queue.
        status = newStatus;
        EventbusUtils.post(new EventMusicModel(status, current()));
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
