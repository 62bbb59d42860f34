/*
 * A started service that puts a draggable, resizable window over other apps. onCreate caches
 * display metrics and makes the service foreground through ServiceUtils, and onStartCommand adds
 * the overlay once and records the URL carried by the intent. Window position and width are read
 * back from SPUtil on creation, with defaults when -1 is stored. Dragging moves the window and
 * saves its position, and tapping the button animates it to full screen width and saves that
 * width. The touch listener and the animator both change the shared layoutParams and push it
 * through updateViewLayout, with height kept at three quarters of width.
 */
package com.download.ytb.floatwindow;

import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.download.ytb.start.R;

import us.zaltemex.common.utils.SPUtil;

public class FloatWindowService extends Service {


    /**
     * Holds the latest non-empty VIDEO_URL. An intent with a missing or empty extra keeps the
     * previous value.
     */
    private String currentVideoUrl = "";
    /**
     * Drag offset in raw pixels since ACTION_DOWN, reset to 0 on each down. A tap with no move
     * leaves both at 0, so ACTION_UP saves nothing.
     */
    private float x;
    private float y;
    /**
     * Converts the 100dp default offset into pixels.
     */
    private float density;
    private int screenWidth;
    private int screenHeight;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floating_layout;

    /**
     * Window position and raw touch point captured at ACTION_DOWN. Each move adds the total finger
     * delta to this start position instead of adding up per-event deltas, so rounding does not
     * drift.
     */
    private float lastParamsX;
    private float lastParamsY;
    private float lastX;
    private float lastY;

    @Override
    public void onCreate() {
        super.onCreate();
        // These metrics are read only here; screenWidth gives both the default width and the
        // target of the enlarge animation.
        density = getApplicationContext().getResources().getDisplayMetrics().density;
        screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        // Covers the startForeground call that a service started with startForegroundService needs
        // on O and later. Below O it does nothing.
        ServiceUtils.getInstance().startNotification(getApplicationContext(), FloatWindowService.this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start adds the overlay, since no view exists yet then; later starts
        // reuse the window, whether or not their intent carries a URL.
        if (floating_layout == null) {
            showFloatingWindow();
        }
        if (intent != null) {
            String url = intent.getStringExtra("VIDEO_URL");
            if (url != null && !url.isEmpty()) {
                currentVideoUrl = url;
            }
        }
        initVideoPlay();
        // If the process is killed, the system does not recreate the service until it is started
        // again.
        return Service.START_NOT_STICKY;
    }


    private void showFloatingWindow() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Overlays on O and later must use TYPE_APPLICATION_OVERLAY. KitKat up to N use
        // TYPE_TOAST, and every other version falls back to TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        // Keeps key focus with the app underneath, so its keyboard and back key still work.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Makes x and y offsets from the top-left corner, the same origin as the raw touch
        // coordinates used for dragging.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // A stored -1 means no saved width, so half the screen is used. For example, a 1080px
        // screen gives width 540 and height 405.
        layoutParams.width = (int) SPUtil.get(getApplicationContext(), ServiceUtils.KEY_WINDOW_LAYOUT_PARAMS_WIDTH, -1) == -1 ? (screenWidth / 2) : (int) SPUtil.get(getApplicationContext(), ServiceUtils.KEY_WINDOW_LAYOUT_PARAMS_WIDTH, -1);
        layoutParams.height = layoutParams.width * 3 / 4;

        // The default is 100dp on each axis, for example 300px at density 3.0.
        layoutParams.x = (int) SPUtil.get(getApplicationContext(), ServiceUtils.KEY_WINDOW_LAYOUT_PARAMS_X, -1) == -1 ? (int) (density * 100) : (int) SPUtil.get(getApplicationContext(), ServiceUtils.KEY_WINDOW_LAYOUT_PARAMS_X, -1);
        layoutParams.y = (int) SPUtil.get(getApplicationContext(), ServiceUtils.KEY_WINDOW_LAYOUT_PARAMS_Y, -1) == -1 ? (int) (density * 100) : (int) SPUtil.get(getApplicationContext(), ServiceUtils.KEY_WINDOW_LAYOUT_PARAMS_Y, -1);

        initFloatWindow();
        // The view must be inflated by initFloatWindow before it can be added, and the touch
        // listener is attached after that.
        windowManager.addView(floating_layout, layoutParams);

        floating_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        x = 0;
                        y = 0;
                        lastParamsX = layoutParams.x;
                        lastParamsY = layoutParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: down at raw (200,500) with the window at (300,300), then a move
                        // to (260,540), gives x=60 and y=40, so the window goes to (360,340).
                        x = event.getRawX() - lastX;
                        y = event.getRawY() - lastY;
                        layoutParams.x = (int) (x + lastParamsX);
                        layoutParams.y = (int) (y + lastParamsY);
                        try {
                            if (windowManager != null) {
                                windowManager.updateViewLayout(floating_layout, layoutParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a drag beyond the touch slop saves the position and consumes the up
                        // event. Smaller movements fall through and return false.
                        if (Math.abs(x) > ViewConfiguration.get(FloatWindowService.this).getScaledTouchSlop()
                                || Math.abs(y) > ViewConfiguration.get(FloatWindowService.this).getScaledTouchSlop()) {
                            SPUtil.put(FloatWindowService.this.getApplicationContext(), ServiceUtils.KEY_WINDOW_LAYOUT_PARAMS_X, layoutParams.x);
                            SPUtil.put(FloatWindowService.this.getApplicationContext(), ServiceUtils.KEY_WINDOW_LAYOUT_PARAMS_Y, layoutParams.y);
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }


    private void initFloatWindow() {
        // Inflated with no parent; the window's size and position come from the params given to
        // addView.
        floating_layout = LayoutInflater.from(getApplicationContext()).inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.floating_layout, null);
        ImageView btn = floating_layout.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animates from the current width to the full screen width. If the window is
                // already at screenWidth, start and end are equal.
                floatSizeChangeAnim(layoutParams.width, screenWidth);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (windowManager != null && floating_layout != null) {
                // Guarded because the view may never have been added or may already be detached;
                // any exception is only printed.
                windowManager.removeView(floating_layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void floatSizeChangeAnim(int oldWidth, int newWidth) {
        // Runs for 250ms. Each frame sets the width, derives height as three quarters of it,
        // updates the window and saves the width, so the last frame is what the next
        // showFloatingWindow reads. For example, 540 to 1080 ends with a height of 810.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(oldWidth, newWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (windowManager != null && layoutParams != null && floating_layout != null) {
                        layoutParams.width = (int) animation.getAnimatedValue();
                        layoutParams.height = layoutParams.width * 3 / 4;
                        windowManager.updateViewLayout(floating_layout, layoutParams);
                        SPUtil.put(FloatWindowService.this.getApplicationContext(), ServiceUtils.KEY_WINDOW_LAYOUT_PARAMS_WIDTH, layoutParams.width);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        valueAnimator.setDuration(250);
        valueAnimator.start();
    }

    private void initVideoPlay() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service with no binding.
        return null;
    }
}
