/*
 * Wraps an ExoPlayer with one offline effect pipeline and uses it for on-screen preview, clip
 * export, thumbnail capture and an animated HDR before-and-after reveal. init builds the shared
 * VideoEffectRenderProcessor and the ComposeOfflineSurface that feeds it, and setPlayerParam then
 * ties the player's video output to that surface; most other methods assume both calls have
 * already run. The image quality filters, the watermark overlay, the composer and the thumbnail
 * renderer all attach to that same processor. The HDR reveal is a timed chain: a Lottie clip
 * plays, then a line view sweeps in to the midpoint and back out while the same position is pushed
 * into the processor as the animation ratio.
 */
package com.syrenor.videoplayer.exo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.videoplayer.R;
import com.common.unit.thread.LibTaskController;
import com.common.unit.util.MLogUtil;
import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.composite.encoder.ComposeCallback;
import com.google.android.exoplayer3.composite.encoder.ThumbnailCallback;
import com.google.android.exoplayer3.composite.render.effect.EdgeEnhanceFilter;
import com.google.android.exoplayer3.composite.render.effect.ImageQualityFilter;
import com.google.android.exoplayer3.composite.render.effect.OverlayFilter;
import com.google.android.exoplayer3.composite.render.executor.ComposeOfflineSurface;
import com.google.android.exoplayer3.composite.render.executor.ComposeRenderBase;
import com.google.android.exoplayer3.composite.render.executor.ComposeRenderFactory;
import com.google.android.exoplayer3.composite.render.executor.GifComposeRender;
import com.google.android.exoplayer3.composite.render.executor.ThumbnailRender;
import com.google.android.exoplayer3.composite.render.executor.VideoEffectRenderProcessor;
import com.google.android.exoplayer3.util.Log;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One processor instance is shared by the offline surface, the composer and the thumbnail
 * renderer, so releasing it in release ends all three; the composer and thumbnail renderer are
 * created lazily on first use.
 */
public class VideoComposer {

    private Context context;
    /**
     * Holds the line sweep that is currently running; animLeftIn and animRightOut cancel it before
     * replacing it, so only one sweep moves the line and the ratio at a time.
     */
    ValueAnimator animator;
    /**
     * Texture height passed to init, used only by getMarkId to choose the watermark size.
     */
    private int originVideoSourceH;

    public interface LottieAnimOverInf {
        void onLottieAnimOver();
    }

    /**
     * Passed to the composer and the thumbnail renderer; the no-argument Handler constructor binds
     * it to the Looper of the thread that constructs this object, so that thread must have one.
     */
    private Handler handler = new Handler() {

    };

    /**
     * Set to a timestamped .mp4 path in init and replaced with a fresh path each time a compose
     * starts.
     */
    private String outFilePath;

    private SimpleExoPlayer player;

    /**
     * 缩略图获取处理模块
     */
    private ThumbnailRender thumber;

    private VideoEffectRenderProcessor videoEffectRenderProcessor;
    /**
     * Only the most recently created watermark filter is kept here, so deleteEffects can remove
     * only that one.
     */
    private OverlayFilter overlayFilter;

    private ComposeOfflineSurface videoProcessingOfflineView;

    /**
     * Non-null from the start of a compose until releaseCompose; while it is set, compose starts
     * nothing new.
     */
    private ComposeRenderBase composer;

    /**
     * Set when the Lottie animation starts and cleared on end or cancel, so showHDRLottie refuses
     * to start a second reveal in the meantime.
     */
    private boolean isLottieRunnig = false;

    /**
     * Must run before any other call. It keeps the context and player, creates the processor in
     * offline mode sized to the decoded source, and gives the offline surface the texture format
     * size; the two size pairs are kept apart because the watermark choice uses the texture
     * height.
     */
    public void init(Context context, SimpleExoPlayer player, int videoSourceWidth, int videoSourceH, int orginTexturVideoW, int orginTexturVideoH) {
        this.context = context;
        this.player = player;
        originVideoSourceH = orginTexturVideoH;
        File outputDir = context.getExternalFilesDir("video");
        outFilePath = new File(outputDir, System.currentTimeMillis() + ".mp4").getPath();
        videoEffectRenderProcessor = new VideoEffectRenderProcessor(context, VideoEffectRenderProcessor.ViewType.OFFLINE_VIEW);
        if (videoEffectRenderProcessor!=null){
            videoEffectRenderProcessor.setData(videoSourceWidth, videoSourceH, null);
    
            videoProcessingOfflineView = new ComposeOfflineSurface(context, false, this.videoEffectRenderProcessor);
            videoProcessingOfflineView.setVideoFormatSize(orginTexturVideoW, orginTexturVideoH);
        }
        
    }

    public void setEffectsEnable(boolean effectsEnable) {
        if (videoEffectRenderProcessor == null) {
            return;
        }
        videoEffectRenderProcessor.setEffectEnable(effectsEnable);
    }

    /**
     * Receives the sweep position on every animation frame, 0 to 0.5 on the way in and 0.5 to 1 on
     * the way out.
     */
    public void setAnimationRatio(float val) {
        if (videoEffectRenderProcessor == null) {
            return;
        }
        videoEffectRenderProcessor.setAnimationRatio(val);
    }

    /**
     * Chooses filter strengths by pixel count against 240 × 1440 = 345600. A 480×720 source
     * (345600) is not larger, so it gets the lighter set 1.18/1.16/1.02/1.05, while 720×1280
     * (921600) keeps the defaults 1.22/1.18/1.01/1.25. The quality filter is added before the edge
     * filter.
     */
    public void addEffect(int videoSourceW, int videoSourceH) {
        if (videoEffectRenderProcessor == null) {
            return;
        }
        float bright_val = 1.22f;
        float contrast_val = 1.18f;
        float saturation_val = 1.01f;
        float enhance_val = 1.25f;
        if ((videoSourceW * videoSourceH) <= (240 * 1440)) {
            bright_val = 1.18f;
            contrast_val = 1.16f;
            saturation_val = 1.02f;
            enhance_val = 1.05f;
        }
    
        Log.d("mtest", "imagequality" + videoSourceW + "  height: " + videoSourceH
            + " bright_val: " + bright_val + " contrast_val: " + contrast_val
            + " saturation_val: " + saturation_val + " enhance_val: " + enhance_val);
    
        ImageQualityFilter imageQualityFilter = new ImageQualityFilter(context);
        imageQualityFilter.setBrightness(bright_val);
        imageQualityFilter.setContrast(contrast_val);
        imageQualityFilter.setSaturation(saturation_val);
        videoEffectRenderProcessor.addEffect(imageQualityFilter);
    
        EdgeEnhanceFilter edgeEnhanceFilter = new EdgeEnhanceFilter(context);
        edgeEnhanceFilter.setIntensity(enhance_val);
        videoEffectRenderProcessor.addEffect(edgeEnhanceFilter);
    }

    /**
     * Returns -1 when init has not built a processor, which can't be confused with a real effect
     * count.
     */
    public int getEffectLength() {
        if (videoEffectRenderProcessor == null) {
            return -1;
        }

        return videoEffectRenderProcessor.getEffectLength();
    }

    /**
     * Needs init first: it hands the player's video component to the offline surface and registers
     * that surface for video size events.
     */
    public void setPlayerParam() {
        videoProcessingOfflineView.setVideoComponent(player.getVideoComponent());
        player.addVideoListener(videoProcessingOfflineView);
    }

    public void stopGetPic() {

        if (this.videoEffectRenderProcessor != null) {
            this.videoEffectRenderProcessor.stopGetPic();
        }
    }

    /**
     * Rejects a negative start or an empty or reversed range, so 5000..5000 returns at once. Each
     * accepted call adds another disabled watermark filter, but a composer is only built when none
     * exists: factory code 0 for VIDEO, 1 for GIF, and any other enum value leaves it null and
     * starts nothing.
     */
    public void compose(ComposeEnum composeEnum, long startPostion, long endPostion, ComposeCallback callback) {
        if (endPostion <= startPostion || startPostion < 0) {
            return;
        }

        overlayFilter = new OverlayFilter(context);
        if (overlayFilter != null) {
            // The watermark bitmap's size follows the texture height through getMarkId.
            Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), getMarkId());
            overlayFilter.setEnable(false);
            overlayFilter.setOverlayFile(bitmap, 8);
            overlayFilter.setOverlayLayout(OverlayFilter.OverlayLayout.RIGHT_TOP);
            videoEffectRenderProcessor.addEffect(overlayFilter);
        }

        if (this.composer == null) {
            if (ComposeEnum.VIDEO == composeEnum) {
                this.composer = ComposeRenderFactory.build(0);
            } else if (ComposeEnum.GIF == composeEnum) {
                this.composer = ComposeRenderFactory.build(1);
            }

            if (this.composer != null) {
                // The composer is attached to the offline surface, initialised and given its
                // callback before the output path is made and the compose starts.
                videoProcessingOfflineView.setComposeVideoProcessorListener(this.composer);
                this.composer.init(videoEffectRenderProcessor, player, startPostion, endPostion, handler, this.context);
                this.composer.setCallback(callback);
                // Each compose writes to a new file in the output folder, named .gif for GIF
                // output and .mp4 otherwise.
                String extension = (this.composer instanceof GifComposeRender) ? ".gif" : ".mp4";
                outFilePath = new File(context.getExternalFilesDir("video"), System.currentTimeMillis() + extension).getPath();
                this.composer.startCompose(this.outFilePath);
            }
        }
    }

    /**
     * Removes only the last watermark filter; the quality and edge filters stay, as do any
     * overlays from earlier compose calls.
     */
    public void deleteEffects() {
        if (videoEffectRenderProcessor == null) {
            return;
        }

        if (null != overlayFilter) {
            videoEffectRenderProcessor.removeEffect(overlayFilter);
        }
    }

    /**
     * Returns early if init never ran. The composer is detached from the offline surface before
     * its release, and the field is cleared so the next compose builds a new composer.
     */
    public void releaseCompose() {
        if (this.videoProcessingOfflineView == null) {
            return;
        }
        this.videoProcessingOfflineView.setComposeVideoProcessorListener(null);
        if (this.composer != null) {
            this.composer.release();
            this.composer = null;
        }
    }

    /**
     * If the texture already has a SurfaceTexture, it is attached at once with the given size, and
     * only when isShow is true. Otherwise a listener is installed whatever isShow is, and it
     * attaches later using the size the callback reports. Setting the listener replaces any
     * listener the TextureView already had.
     */
    public void setSurface(boolean isShow, final TextureView textureView, int p0, int p1) {
        if (textureView != null) {
            if (textureView.getSurfaceTexture() != null) {
                if (isShow) {
                    videoEffectRenderProcessor.setSurface(new Surface(textureView.getSurfaceTexture()));
                    videoEffectRenderProcessor.setOutputSurfaceSize(p0, p1);
                    Log.d("mtest", "setSurface-0"
                        + "  w: " + textureView.getWidth()
                        + "   h: " + textureView.getHeight()
                        + " width: " + p0 + "  height: " + p1);
                }
            } else {
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture arg0, int p0, int p1) {
                        if (isShow) {
                            videoEffectRenderProcessor.setSurface(new Surface(textureView.getSurfaceTexture()));
                            videoEffectRenderProcessor.setOutputSurfaceSize(p0, p1);
                        }

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {

                        // Returning false tells TextureView not to release the SurfaceTexture
                        // itself after this callback.
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int p0, int p1) {

                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

                    }
                });

            }

        }
    }

    /**
     * Needs count above zero and a duration over 5000 ms. Positions are requested only when no
     * thumbnail renderer exists yet; once created it is kept, so later calls request nothing.
     */
    public void getPics(int count, long duration, long startTimeMs, ThumbnailCallback thumbnailCallback) {
        if (count <= 0) {
            return;
        }
        if (duration <= 1000 * 5) {
            return;
        }

        if (this.thumber == null) {
            this.thumber = new ThumbnailRender(this.videoEffectRenderProcessor, this.player, this.handler, this.context);
            this.thumber.setThumbnailCallback(new ThumbnailCallback() {
                @Override
                public void onThumbnailGet(Bitmap bitmap, long pts) {
                    if (thumbnailCallback != null) {
                        thumbnailCallback.onThumbnailGet(bitmap, pts);
                    }
                }
            });
            if (this.thumber != null) {
                this.thumber.start();

                // Spaces positions evenly. With duration 10000, count 5 and start 0: 0, 2000,
                // 4000, 6000, and then 7990, because after the second-to-last iteration the next
                // position is pulled back by 10 ms. With count 1 that step never runs and only the
                // start is requested.
                long itvalTime = duration / count;

                long pic_position_ms = startTimeMs + 0;
                LinkedBlockingQueue<Integer> request_pics = new
                    LinkedBlockingQueue<Integer>();
                for (int i = 0; i < count; i++) {
                    Log.d("mtest", "getPics :" + pic_position_ms);
                    // Positions are cast to int milliseconds; offer on this unbounded queue always
                    // succeeds.
                    request_pics.offer((int) pic_position_ms);
                    pic_position_ms += itvalTime;
                    if (i == count - 2) {
                        // pull the last position back slightly, clamped at zero
                        pic_position_ms -= 10;
                        if (pic_position_ms < 0) {
                            pic_position_ms = 0;
                        }
                    }
                }

                this.thumber.requestThumnails(request_pics);
            }
        }
    }

    /**
     * Pauses playback first and then stops the offline surface from rendering; it needs init to
     * have run, because the surface is used without a null check.
     */
    public void stopRender() {
        if (this.player != null) {
            player.setPlayWhenReady(false);
        }

        this.videoProcessingOfflineView.setIsEnableRendering(false);
    }

    /**
     * Turns rendering back on before playback resumes, and asks a running thumbnail renderer for
     * its next thumbnail.
     */
    public void resumRender() {
        this.videoProcessingOfflineView.setIsEnableRendering(true);
        player.setPlayWhenReady(true);
        if (this.thumber != null && this.thumber.isRunning()) {
            this.thumber.requestThumnail();
        }
    }

    /**
     * Releases the consumers (thumbnail renderer, composer) first, then detaches the offline
     * surface from the player's video component, and last clears the processor's output surface
     * before releasing it.
     */
    public void release() {
        if (this.thumber != null) {
            this.thumber.release();
        }
        if (this.composer != null) {
            this.composer.release();
        }

        if (this.videoProcessingOfflineView != null) {
            this.videoProcessingOfflineView.setVideoComponent(null);
            this.videoProcessingOfflineView.release();
        }

        if (this.videoEffectRenderProcessor != null) {
            this.videoEffectRenderProcessor.setSurface(null);
            this.videoEffectRenderProcessor.release();
        }
    }

    public boolean isComposing() {

        return this.composer != null && this.composer.isComposing();
    }

    /**
     * hdr特效展示动画
     * 开始时出来一条线，然后从左往右移动，移动时把线左侧区域改为要展示的特效，
     * 展示一段时间后线从左往右移动到右侧消失
     *
     * @param vHdr 开始时的hdr动画
     * @param v    动画后出现的线条
     */
    public boolean showHDRLottie(LottieAnimationView vHdr, View v, int width, boolean newEffect, LottieAnimOverInf inf) {
        // The view rotation is set before any check, so it changes even when the method later
        // returns false: 0 for a new effect, 1 otherwise. It returns true only after the Lottie
        // has started and the sweep has been scheduled.
        if (videoEffectRenderProcessor != null) {
            if (newEffect) {
                videoEffectRenderProcessor.setViewRot(0f);
            } else {
                videoEffectRenderProcessor.setViewRot(1f);
            }
        }
        if (vHdr == null) {
            return false;
        }

        if (v == null) {
            return false;
        }

        if (width <= 0) {
            return false;
        }

        if (isLottieRunnig) {
            MLogUtil.d("mtest", "showHDRLottie  动画正在执行");
            return false;
        }
        // The cast requires the line view to sit in a FrameLayout.
        FrameLayout.LayoutParams paramsLine = (FrameLayout.LayoutParams) v.getLayoutParams();
        if (paramsLine == null) {
            return false;
        }
        // Puts the line just off the left edge before the sweep begins.
        paramsLine.leftMargin = -1;
        vHdr.setAnimation("lottie_hdr.json");
        vHdr.setImageAssetsFolder("images/");
        vHdr.setVisibility(View.VISIBLE);
        // The running flag is raised in onAnimationStart, not when playAnimation is called. End
        // and cancel both clear it and notify inf, but only the end path hides the Lottie view.
        vHdr.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isLottieRunnig = true;
                MLogUtil.d("mtest", "onAnimationStart width: " + width);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MLogUtil.d("mtest", "onAnimationEnd");
                isLottieRunnig = false;
                vHdr.setVisibility(View.GONE);
                if (inf != null) {
                    inf.onLottieAnimOver();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                MLogUtil.d("mtest", "onAnimationCancel");
                isLottieRunnig = false;
                if (inf != null) {
                    inf.onLottieAnimOver();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                MLogUtil.d("mtest", "onAnimationRepeat");
            }
        });
        vHdr.playAnimation();
        MLogUtil.d("mtest", "showHDRLottie playAnimation  width: " + width);

        // The sweep is timed from playAnimation, not from the Lottie end. It starts at 1567 ms,
        // the outward half starts 667 ms later, and that half runs 333 ms, so the line is gone
        // about 2567 ms after the call.
        LibTaskController.postDelayed(new Runnable() {
            @Override
            public void run() {
                effectChangeAnim(v, width);
            }
        }, 1567);

        return true;
    }

    /**
     * The inward half runs 333 ms, so the line rests at the midpoint for about 334 ms before the
     * outward half starts at 667 ms.
     */
    private void effectChangeAnim(View v, int width) {
        animLeftIn(v, width);
        LibTaskController.postDelayed(new Runnable() {
            @Override
            public void run() {
                animRightOut(v, width);
            }
        }, 667);
    }

    /**
     * Animates from 0 to 0.5 with a curve that has control point (0.2, 0.9), so it starts fast and
     * eases into the midpoint. For width 1080, a value of 0.25 puts the margin at 270, and the
     * half ends at 540.
     */
    private void animLeftIn(View v, final int width) {
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }

        Path path = new Path();
        path.moveTo(0, 0);
        path.quadTo(0.2f, 0.9f, 1, 1f);
        PathInterpolator pathInterpolator = new PathInterpolator(path);

        this.animator = ValueAnimator.ofFloat(0f, 0.5f);
        this.animator.setInterpolator(pathInterpolator);
        this.animator.setRepeatCount(0);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                FrameLayout.LayoutParams paramsLine = (FrameLayout.LayoutParams) v.getLayoutParams();

                paramsLine.leftMargin = (int) (width * val);

                MLogUtil.d("mtest", "onAnimationUpdate-1" + "  val: " + val
                    + "  paramsLine.leftMargin: " + paramsLine.leftMargin);
                v.requestLayout();
                // The line margin and the processor ratio are set from the same value, so the line
                // and the effect boundary share one position on each frame.
                setAnimationRatio(val);
            }
        });
        this.animator.setDuration(333);
        this.animator.start();
    }

    /**
     * Animates from 0.5 to 1 with a curve that has control point (0.6, 0.1), so it starts slowly
     * and speeds up toward the right edge, where the line is hidden once the value reaches 1.
     */
    private void animRightOut(View v, final int width) {
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }

        Path path = new Path();
        path.moveTo(0, 0);
        path.quadTo(0.6f, 0.1f, 1, 1f);
        PathInterpolator pathInterpolator = new PathInterpolator(path);

        this.animator = ValueAnimator.ofFloat(0.5f, 1f);
        this.animator.setInterpolator(pathInterpolator);
        this.animator.setRepeatCount(0);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                FrameLayout.LayoutParams paramsLine = (FrameLayout.LayoutParams) v.getLayoutParams();
                paramsLine.leftMargin = (int) (width * val);
                v.requestLayout();
                setAnimationRatio(val);
                if (val >= 1f) {
                    v.setVisibility(View.GONE);
                }
            }
        });
        this.animator.setDuration(333);
        this.animator.start();
    }

    /**
     * Maps texture height to a watermark size: 1080 and above gives mark240, 720 gives mark160 and
     * 240 gives mark53. Heights below 144 fall back to mark160.
     */
    private int getMarkId() {
        if (originVideoSourceH >= 1080)
            return R.drawable.mark240;
        if (originVideoSourceH >= 720)
            return R.drawable.mark160;
        if (originVideoSourceH >= 480)
            return R.drawable.mark107;
        if (originVideoSourceH >= 360)
            return R.drawable.mark80;
        if (originVideoSourceH >= 240)
            return R.drawable.mark53;
        if (originVideoSourceH >= 144)
            return R.drawable.mark32;
        return R.drawable.mark160;
    }

}
