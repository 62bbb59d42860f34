/*
 * Plays one video full screen. onCreate reads the orientation flag and title from the intent, puts
 * a PlayerView inside a FullScreenPlayerView and, if the intent carries a data URI, starts
 * playback at once. getPlayer and getPlayerView create the player and view on first use and keep
 * them in fields, so every later call gets the same pair until onDestroy releases the player and
 * clears both fields. onResume and onPause turn keep-screen-on on and off, and onPause also pauses
 * playback.
 */
package com.syrenor.spn.video

import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.syrenor.spn.Global
import com.syrenor.spn.TxActivity
import com.syrenor.videoplayer.exo.PlayerView
import com.google.android.exoplayer3.PlaybackParameters
import com.google.android.exoplayer3.Player
import com.google.android.exoplayer3.SimpleExoPlayer
import com.google.android.exoplayer3.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer3.source.ProgressiveMediaSource
import com.google.android.exoplayer3.source.hls.HlsMediaSource
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer3.util.Util

class VideoPlayerActivity : TxActivity() {
    private var url: String = ""
    private var mFullScreenWrapper: FullScreenPlayerView? = null

    private var mPlayerView: com.syrenor.videoplayer.exo.PlayerView? = null
    private var mPlayer: SimpleExoPlayer? = null

    /**
     * Leaving full screen closes the activity, the same as the back button, since there is no
     * inline view to return to.
     */
    private val fullScreenClickListener: View.OnClickListener = View.OnClickListener { finish() }
    private val orientationClickListener: View.OnClickListener = View.OnClickListener {
        mFullScreenWrapper?.switchOrientation()
    }
    private val backClickListener: View.OnClickListener = View.OnClickListener { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent or extra falls back to landscape, and USER_LANDSCAPE lets the device
        // turn to either landscape side.
        val bIsPortraitOrientation = intent?.getBooleanExtra("is_portrait_orientation", false)?:false
        requestedOrientation = if (bIsPortraitOrientation) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE

        val ctx = this as Context
        // This local shadows the field, and the field is set straight after so that
        // orientationClickListener can reach the wrapper later.
        val mFullScreenWrapper = FullScreenPlayerView(ctx)
        this.mFullScreenWrapper = mFullScreenWrapper
        mFullScreenWrapper.setApplyOrientationPortrait(bIsPortraitOrientation)
        setContentView(mFullScreenWrapper)
        getContentRootView()?.apply {
            fitsSystemWindows = false
        }
        val player = getPlayerView(ctx)
        player.setFsSelected(true, true)
        mFullScreenWrapper.addView(player)
        mFullScreenWrapper.setBrightness(player.curBrightnessValue)

        val title = intent.getStringExtra("video_title")?:""
        player?.apply {
            setTitleText(title)
        }

        // Without a data URI nothing is prepared, and the screen shows an idle player.
        val pathUri = intent.data
        val videoPath = pathUri?.toString()
        if (videoPath != null) {
            preparePlay(videoPath, true)
        }

    }

    override fun onResume() {
        super.onResume()
        mPlayerView?.apply {
            keepScreenOn = true
        }
    }

    override fun onPause() {
        super.onPause()
        mPlayerView?.apply {
            keepScreenOn = false
        }
        // onResume does not set playWhenReady back to true, so after a pause playback stays
        // stopped until the user starts it.
        getPlayer().playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both fields are nulled after release so that getPlayer and getPlayerView never hand out
        // a released player.
        mPlayer?.apply {
            release()
            mPlayer = null
            mPlayerView = null
        }
    }

    private fun getPlayerView(context: Context): com.syrenor.videoplayer.exo.PlayerView {
        // The listeners and the player are attached only when the view is first created.
        return mPlayerView?:com.syrenor.videoplayer.exo.PlayerView(context).apply {
            setPlayer(this@VideoPlayerActivity.getPlayer())
            setOnOrientationClickListener(orientationClickListener)
            setOnFsClickListener(fullScreenClickListener)
            setOnBackClickListener(backClickListener)
            mPlayerView = this
        }
    }

    private fun getPlayer(): SimpleExoPlayer {
        return mPlayer?:SimpleExoPlayer.Builder(Global.appContext)
            .build().apply {
                // The player loops, restarting the media each time it ends.
                repeatMode = Player.REPEAT_MODE_ALL
                mPlayer = this
            }
    }

    private fun preparePlay(videoPath:String, playWhenReady: Boolean) {

        val ctx = this
        val dataSourceFactory = DefaultDataSourceFactory( ctx,
            Util.getUserAgent(ctx, "exoPlayerSample")
        )
        // Constant-bitrate seeking lets ExoPlayer estimate seek positions in progressive files
        // that have no seek index.
        val extractorsFactory = DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)

        val uri = Uri.parse(videoPath)
        // A URI with no path segment, for example a bare host, is treated as an empty segment.
        val lastSegment = uri.lastPathSegment ?: ""
        val mediaSource = if (lastSegment.endsWith(".m3u8")) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        }else{
            ProgressiveMediaSource.Factory(
                dataSourceFactory, extractorsFactory
            ).createMediaSource(uri)
        }

        // prepare replaces any media the player already had, and the speed is then reset to normal
        // (1.0).
        getPlayer().prepare(mediaSource)
        getPlayer().playbackParameters = PlaybackParameters(1.0f)
        if (playWhenReady) {
            getPlayer().playWhenReady = true
            mPlayerView?.apply {
                keepScreenOn = true
            }
        }
    }

    companion object
}
