/*
 * Base activity that gives each screen open and close transitions, a white status bar and the app
 * language. It also shows a floating mini music bar at the bottom of the content view. Music state
 * arrives as EventMusicModel events over EventBus, and onEvent decides whether to show the bar,
 * hide it, or pause playback on screens that must not show it. The bar view is inflated once,
 * reused, and slid in and out with 300 ms animations tracked in animStatus. onResume asks
 * MusicPlayerService for its state or pauses it, and onStop opens a music notification from the
 * last event once the app is in the background.
 */
package com.download.ytb.start;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syrenor.spn.music.AudioBean;
import com.syrenor.spn.music.service.EventMusicModel;
import com.syrenor.spn.music.service.MusicPlayerService;
import com.badlogic.utils.Tools;
import com.bumptech.glide.Glide;
import com.common.unit.util.ActivityUtil;
import com.common.unit.util.EventbusUtils;
import com.common.unit.util.MLogUtil;
import com.common.unit.util.ScreenUtils;
import com.download.ytb.details.VideoDetailsActiv;
import com.download.ytb.musicplayer.MusicNotificationUtils;
import com.download.ytb.musicplayer.MusicPlayerActivity;
import com.download.ytb.utils.LanguageUtil;
import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import us.zaltemex.common.app.BaseApp;

public class BaseActivity extends AppCompatActivity {

    /**
     * 是否重写的未添加动画标识
     */
    public boolean overridePending_thisNoMark = false;

    /**
     * Inflated on the first shown event and reused afterwards; its click listeners are attached
     * only at inflation.
     */
    private View mFloatMusicPlayerView;
    private ImageView mIvPlayState;
    /**
     * Last event shown in the bar; onStop builds the background notification from it, and null
     * means there is nothing to show.
     */
    private EventMusicModel notifyMusicModel;
    /**
     * -1 means no animation state, 0 means the bar has been slid in, and 1 means a slide-out is
     * running; the end of the slide-out resets it to -1.
     */
    private int animStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Tools.isApkDebugable();//检查是否处于可调试模式
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE, false);

        MLogUtil.d("mtest", "BaseActivity setLanguage");
        LanguageUtil.setLanguage(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // One-shot flag: when it is set, this launch skips the open transition and the flag is
        // cleared, so the next launch animates again.
        if (overridePending_thisNoMark) {
            overridePending_thisNoMark = false;
            return;
        } else {
            this.overridePendingTransition(browser.privatebrowser.webbrowser.videodownloader.R.anim.activity_open_enter,
                    browser.privatebrowser.webbrowser.videodownloader.R.anim.activity_open_exit);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Unlike startActivity, this always applies the open transition and ignores
        // overridePending_thisNoMark.
        super.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(browser.privatebrowser.webbrowser.videodownloader.R.anim.activity_open_enter,
                browser.privatebrowser.webbrowser.videodownloader.R.anim.activity_open_exit);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after finish so this exit uses the close transition.
        this.overridePendingTransition(browser.privatebrowser.webbrowser.videodownloader.R.anim.activity_close_enter,
                browser.privatebrowser.webbrowser.videodownloader.R.anim.activity_close_exit);
    }

    public void setStatusBarColor(int color, boolean isLightMode) {
        ActivityUtil.setStatusBarColor(BaseActivity.this, color, isLightMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the app is in the foreground and isStartMusic reports false, the music
        // notification is closed.
        if (!BaseApp.sIsOnBackground && !MusicNotificationUtils.getInstance().isStartMusic())
            MusicNotificationUtils.getInstance().closeNotification();
        // Screens that may show the bar ask the service for its state, and the reply arrives in
        // onEvent; VideoDetailsActiv and MusicPlayerActivity pause playback instead.
        if (isNeedShowFloatMusicView()) {
            // 执行query，界面显示悬浮框
            MusicPlayerService.actionQuery(this);
        } else {
            // 执行暂停
            MusicPlayerService.actionPause(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onDestroy rather than onStop, so events keep reaching the
        // activity while it is stopped.
        EventbusUtils.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // All four conditions must hold: the app is in the background, the notification check
        // passes, a last event is recorded, and isStartMusic is false.
        if (BaseApp.sIsOnBackground && MusicNotificationUtils.getInstance().checkNotificationOpen() && notifyMusicModel != null
                && !MusicNotificationUtils.getInstance().isStartMusic()) {
            //应用进入后台，显示音乐通知栏
            MusicNotificationUtils.getInstance().openNotification(this, notifyMusicModel.getMusicBean().getCover(), notifyMusicModel.getMusicBean().getTitle(), "", notifyMusicModel.getStatus());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventbusUtils.unregister(this);
        // Only the main screen's destruction stops the music service and closes the notification;
        // other screens leave playback running.
        if (this instanceof MainActivity) {
            MusicPlayerService.actionStop(this);
            MusicNotificationUtils.getInstance().closeNotification();
        }
    }


    /**
     * 播放详情界面和音频播放界面不显示悬浮框
     */
    private boolean isNeedShowFloatMusicView() {
        return !(this instanceof VideoDetailsActiv) && !(this instanceof MusicPlayerActivity);
    }

    /**
     * 监听 Service回来的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMusicModel event) {
        // Null, NOT_INIT and STOP events all clear the saved event and hide the bar.
        if (event == null || event.getStatus() == EventMusicModel.Status.NOT_INIT || event.getStatus() == EventMusicModel.Status.STOP) { //初始化未播放参数或停止播放音频，悬浮框消失
            notifyMusicModel = null;
            dismissFloatMusicView();
        } else {
            // An event with no AudioBean also falls to the else branch, so it hides the bar rather
            // than showing an empty one.
            if (isNeedShowFloatMusicView() && event.getMusicBean() != null) {
                notifyMusicModel = event;
                // 显示视界面悬浮框
                showFloatMusicView(event);
            } else {
                notifyMusicModel = null;
                dismissFloatMusicView();
                // Playback is paused unless it is already paused, so screens without the bar, and
                // events without audio, stop the sound.
                if (event.getStatus() != EventMusicModel.Status.PAUSED)
                    MusicPlayerService.actionPause(this);
            }
        }
    }

    /**
     * 显示悬浮框
     *
     * @param event
     */
    private void showFloatMusicView(EventMusicModel event) {
        // android.R.id.content is the FrameLayout holding the activity's layout, so the bar
        // overlays it.
        FrameLayout contentParent = getWindow().getDecorView().findViewById(android.R.id.content);
        View musicPlayerView = getFloatMusicPlayerView(event);
        // Full width, 64 dp tall, pinned to the bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dipConvertPx(this, 64));
        params.gravity = Gravity.BOTTOM;
        boolean isMainActivity = (this instanceof MainActivity);
        if (isMainActivity) {
            // On the main screen the bar sits 56 dp above the bottom edge.
            params.bottomMargin = ScreenUtils.dipConvertPx(this, 56);
        }
        musicPlayerView.setLayoutParams(params);
        // Only a detached view is handled here; it starts GONE so the slide-in below decides when
        // it appears.
        if (musicPlayerView.getParent() == null) {
            if (!isMainActivity)  //主页上的悬浮框单独处理
                contentParent.addView(musicPlayerView);
            musicPlayerView.setVisibility(View.GONE);
        }

        // No slide-in when isStartMusic is true or animStatus is 0 or 1, so repeated events only
        // refresh the bar's content.
        if (MusicNotificationUtils.getInstance().isStartMusic() || animStatus != -1)
            return;

        animStatus = 0;
        musicPlayerView.setVisibility(View.VISIBLE);
        // Slides up from 120 dp below its place to 0 over 300 ms; animStatus stays 0 afterwards to
        // mark the bar as shown.
        ObjectAnimator animator = ObjectAnimator.ofFloat(musicPlayerView, "translationY", ScreenUtils.dipConvertPx(this, 120), 0);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    /**
     * 隐藏悬浮框
     */
    private void dismissFloatMusicView() {
        // Nothing to hide before the bar has ever been inflated.
        if (mFloatMusicPlayerView == null) {
            return;
        }
        FrameLayout contentParent = getWindow().getDecorView().findViewById(android.R.id.content);
        // Only a shown bar (0) is animated out; setting 1 first stops a second dismissal from
        // starting another animation.
        if (animStatus == 0) {
            animStatus = 1;
            ObjectAnimator animator = ObjectAnimator.ofFloat(mFloatMusicPlayerView, "translationY", 0, ScreenUtils.dipConvertPx(this, 120));
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Back to -1 so the next show can slide in again; on other screens the view is
                    // also detached, which lets showFloatMusicView attach it afresh.
                    animStatus = -1;
                    if (!(BaseActivity.this instanceof MainActivity))  //主页上的悬浮框单独处理
                        contentParent.removeView(mFloatMusicPlayerView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * 获取悬浮框
     */
    private View getFloatMusicPlayerView(EventMusicModel event) {
        AudioBean audioBean = event.getMusicBean();
        // Built once; both references are checked because the play-state icon is looked up during
        // inflation.
        if (mFloatMusicPlayerView == null || mIvPlayState == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            mFloatMusicPlayerView = layoutInflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.item_float_music_player, null);

            ImageView ivClose = mFloatMusicPlayerView.findViewById(R.id.iv_close);
            // Each click stream keeps only the first tap within 500 ms.
            RxView.clicks(ivClose)
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Unit>() {
                        @Override
                        public void accept(Unit unit) throws Throwable {
                            // Close stops the service, slides the bar out and closes the
                            // notification.
                            MusicPlayerService.actionStop(BaseActivity.this);
                            dismissFloatMusicView();
                            MusicNotificationUtils.getInstance().closeNotification();
                        }
                    });
            mIvPlayState = mFloatMusicPlayerView.findViewById(R.id.iv_play_state);
            RxView.clicks(mIvPlayState)
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Unit>() {
                        @Override
                        public void accept(Unit unit) throws Throwable {
                            MusicPlayerService.actionChangePlayState(BaseActivity.this);
                        }
                    });
            // Tapping the bar body asks the service to start the music player.
            RxView.clicks(mFloatMusicPlayerView)
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Unit>() {
                        @Override
                        public void accept(Unit unit) throws Throwable {
                            MusicPlayerService.actionStartMusicPlayer(BaseActivity.this);
                        }
                    });
        }
        // Title, icon and cover are refreshed on every event, not only at inflation.
        TextView tvTitle = mFloatMusicPlayerView.findViewById(R.id.tv_music_name);
        // The title is parsed as HTML, so entities and tags in it are rendered; a null title
        // becomes an empty string.
        tvTitle.setText(Html.fromHtml(audioBean.getTitle() != null ? audioBean.getTitle() : ""));
        ImageView ivThumb = mFloatMusicPlayerView.findViewById(R.id.iv_thumb);
        // Shows the pause icon while playing and the play icon for any other status.
        mIvPlayState.setImageResource(event.getStatus() == EventMusicModel.Status.PLAYING ?
                com.syrenor.videoplayer.R.drawable.svg_icon_pause : com.syrenor.videoplayer.R.drawable.svg_icon_play_arrow);

        // State 1 passes playing and state 2 passes paused to the notification; other statuses
        // send no state update.
        if (!MusicNotificationUtils.getInstance().isStartMusic()) {
            if (event.getStatus() == EventMusicModel.Status.PLAYING) {
                MusicNotificationUtils.getInstance().updateCurrentState(1, audioBean.getCover());
            } else if (event.getStatus() == EventMusicModel.Status.PAUSED) {
                MusicNotificationUtils.getInstance().updateCurrentState(2, audioBean.getCover());
            }
        }
        MusicNotificationUtils.getInstance().updateCurrentAudio(audioBean);
        // The default icon covers both loading and a failed or missing cover.
        Glide.with(this).load(audioBean.getCover())
                .placeholder(browser.privatebrowser.webbrowser.videodownloader.R.drawable.icon_float_music_default)
                .error(browser.privatebrowser.webbrowser.videodownloader.R.drawable.icon_float_music_default)
                .into(ivThumb);
        return mFloatMusicPlayerView;
    }
}
