/*
 * Plays one fixed stream URL full screen in a looping ExoPlayer. onCreate builds a FrameLayout
 * root, creates the player and a NoPlayerHelperPlayerView bound to it, then calls preparePlay.
 * preparePlay picks an HLS or progressive source from the URL ending and starts playback.
 * onDestroy releases the player and drops both references.
 */
package com.download.ytb.play;

import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.syrenor.videoplayer.exo.NoPlayerHelperPlayerView;
import com.common.unit.Tools;
import com.download.ytb.start.BaseActivity;
import com.google.android.exoplayer3.PlaybackParameters;
import com.google.android.exoplayer3.Player;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer3.extractor.ExtractorsFactory;
import com.google.android.exoplayer3.source.MediaSource;
import com.google.android.exoplayer3.source.ProgressiveMediaSource;
import com.google.android.exoplayer3.source.hls.HlsMediaSource;
import com.google.android.exoplayer3.upstream.DataSource;
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer3.util.Util;

public class PlayActivity extends BaseActivity {
    /**
     * The source that onCreate plays; preparePlay takes the URL as a parameter, so another address
     * can be passed there instead.
     */
    String url ="http://gslb.miaopai.com/stream/oxX3t3Vm5XPHKUeTS-zbXA__.mp4";

    SimpleExoPlayer mPlayer ;
    NoPlayerHelperPlayerView mPlayerView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
//        full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        // 300 dp, converted to pixels, of bottom padding keeps the lower part of the screen empty,
        // so the player view fills only the area above it.
        rootLayout.setPadding(0, 0, 0, Tools.dip2px(this, 300));

        if (mPlayer == null) {
            mPlayer = new SimpleExoPlayer.Builder(this)
                    .build();
            // REPEAT_MODE_ALL restarts the video whenever it reaches its end.
            mPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        }

        if (mPlayerView == null) {
            mPlayerView = new NoPlayerHelperPlayerView(this, null);
            mPlayerView.setPlayer(mPlayer);
        }

        rootLayout.addView(mPlayerView);


//        play the video
        preparePlay(url);

    }

    private void preparePlay(String url) {
        if (url == null) {
            return;
        }

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "exoPlayerSample"));
        MediaSource mediaSource;
        // Constant-bitrate seeking lets progressive files with no seek index still be seeked, by
        // estimating the byte offset from the bitrate.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
        Uri uri = Uri.parse(url);
        // Only an exact lowercase ".m3u8" ending selects HLS; any other URL, including one with a
        // query string after the suffix, is played as a progressive file.
        if (url.endsWith(".m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uri);
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                    .createMediaSource(uri);
        }
        mPlayer.prepare(mediaSource);
        // A speed of 1f is normal playback rate.
        mPlayer.setPlaybackParameters(new PlaybackParameters(1f));
        mPlayer.setPlayWhenReady(true);
        mPlayerView.setKeepScreenOn(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the player frees its codecs and network resources. The view stops its volume
        // receiver and is dropped too, because it still references the released player.
        if (null != mPlayer) {
            mPlayer.release();
            mPlayer = null;
            mPlayerView.stop();
            mPlayerView = null;

        }
    }
}
