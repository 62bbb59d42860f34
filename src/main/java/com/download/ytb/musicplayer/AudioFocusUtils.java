/*
 * Requests or abandons music audio focus through the system audio service, and turns focus changes
 * into play/stop toggles on one registered callback. getInstance creates the single object and
 * looks up the AudioManager on first use. adjustAudioManagerListener(true) clears the loss flag
 * and requests focus, and false abandons it. The system then calls the focus listener field, which
 * forwards each change to adjustAudioFocus. A callback must be set with setPlayOrStopClickListener
 * before a focus change, or the toggles are dropped.
 */
package com.download.ytb.musicplayer;

import android.content.Context;
import android.media.AudioManager;

import us.zaltemex.common.app.BaseApp;

public class AudioFocusUtils {
    public AudioFocusUtils() {
    }

    /**
     * Single toggle callback with no direction argument, so the implementer must flip between
     * playing and stopped itself.
     */
    interface PlayOrStopClickListener {
        void playOrStop();
    }

    private static AudioFocusUtils mIntance;
    private static AudioManager mAudioManager;
    private boolean mAudioFocusLossState;

    /**
     * The AudioManager is fetched only when the instance is first created here; an object made
     * with the public constructor before this call leaves it null, and adjustAudioManagerListener
     * then returns early.
     */
    public static AudioFocusUtils getInstance() {
        if (mIntance == null) {
            mIntance = new AudioFocusUtils();
            mAudioManager = (AudioManager) BaseApp.getApp().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return mIntance;
    }

    public void adjustAudioManagerListener(boolean isRequest) {
        if (mAudioManager == null) return;
        if (isRequest) {
            // Focus is held again, so the next loss pauses again.
            mAudioFocusLossState = false;
            mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } else {
            // Abandoning passes the same listener object used in the request, which is how the
            // system matches the two; the loss flag is left as it is.
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
    }

    /**
     * The first loss, including a duckable one, sets the loss flag and toggles playback once. A
     * later gain toggles back only if that flag is set, so a gain without a prior loss does
     * nothing.
     */
    private void adjustAudioFocus(int focusChange) {
        switch (focusChange) {
            // 音频焦点长时间丢失
            case AudioManager.AUDIOFOCUS_LOSS:
                // 短暂性丢失焦点
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mAudioFocusLossState) break;
                mAudioFocusLossState = true;
                // 处理焦点丢失
                if (playOrStopClickListener != null) {
                    playOrStopClickListener.playOrStop();
                }
                break;
            // 重新获取焦点 此时可以继续播放
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mAudioFocusLossState) {
                    mAudioFocusLossState = false;
                    if (playOrStopClickListener != null) {
                        playOrStopClickListener.playOrStop();
                    }
                }
                break;
            default:
                break;
        }
    }

    private PlayOrStopClickListener playOrStopClickListener;

    public void setPlayOrStopClickListener(PlayOrStopClickListener playOrStopClickListener) {
        this.playOrStopClickListener = playOrStopClickListener;
    }

    /**
     * Held in a field so that request and abandon always pass one identical listener instance.
     */
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    adjustAudioFocus(focusChange);
                }
            };

}
