/*
 * Shows a centred confirmation dialog with a title, a message, up to two buttons and an optional
 * looping Lottie animation. The constructor only stores the texts, animation name and listener.
 * onCreate inflates the layout, sizes the window to 280 dp wide and content height, and blocks
 * dismissal by an outside touch. It then calls initViews, which binds the views, paints both
 * backgrounds, starts the animation and applies only the non-empty texts. The left button logs an
 * analytics event and closes; the right button closes and then forwards the click to the supplied
 * listener.
 */
package com.download.ytb.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.common.unit.FlurryUtil;
import com.common.unit.util.ScreenUtils;
import com.common.unit.util.ShapeDrawableUtil;

public class ExitDialog extends Dialog {
    private Context mContext;
    private String title;
    private String btnLeftStr;
    private String btnRightStr;
    private String content;
    private View.OnClickListener clickListener;

    private ImageView iv;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnLeft;
    private Button btnRight;
    private RelativeLayout rlRootBg;
    private RelativeLayout rlIconBg;
    private ProgressBar pb;
    private LottieAnimationView lottieV;

    private int resId;
    private String lottieJson;

    /**
     * A null or empty text leaves the matching view as the layout defines it, and a null listener
     * leaves the right button without a click handler.
     */
    public ExitDialog(Context context, String title, String msg, String btnLeftStr, String btnRightStr, int resId, String lottieJson, View.OnClickListener clickListener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.title = title;
        this.btnLeftStr = btnLeftStr;
        this.btnRightStr = btnRightStr;
        this.content = msg;
        this.clickListener = clickListener;
        this.resId = resId;
        this.lottieJson = lottieJson;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);

        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is converted from 280 dp so the dialog keeps the same physical width at any
        // screen density, while the height follows the content.
        lp.width = ScreenUtils.dipConvertPx(mContext, 280.0F);
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        iv = (ImageView) findViewById(com.download.ytb.start.R.id.iv);
        tvTitle = (TextView) findViewById(com.download.ytb.start.R.id.tvTitle);
        btnLeft = (Button) findViewById(com.download.ytb.start.R.id.btnLeft);
        btnRight = (Button) findViewById(com.download.ytb.start.R.id.btnRight);
        tvContent = (TextView) findViewById(com.download.ytb.start.R.id.tvMsg);

        rlRootBg = (RelativeLayout) findViewById(com.download.ytb.start.R.id.rlRootBg);
        rlIconBg = (RelativeLayout) findViewById(com.download.ytb.start.R.id.rlIconBg);
        pb = (ProgressBar) findViewById(com.download.ytb.start.R.id.pb);
        lottieV = (LottieAnimationView) findViewById(com.download.ytb.start.R.id.lottie);


        // Both backgrounds come from ShapeDrawableUtil with 4.0F and a fill colour: a light grey
        // panel and a light pink icon area.
        GradientDrawable drawable = ShapeDrawableUtil.getShapeDrawable(mContext, 4.0F, "#fafafa");
        rlRootBg.setBackground(drawable);

        GradientDrawable drawableTv = ShapeDrawableUtil.getShapeDrawable(mContext, 4.0F, "#ffebee");
        rlIconBg.setBackground(drawableTv);

        // Runs after the lookups because showLottie needs lottieV to be bound.
        showLottie();

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        // A button is made visible only when it has a label, so a dialog given only a right label
        // shows a single button.
        if (!TextUtils.isEmpty(btnLeftStr)) {
            btnLeft.setText(btnLeftStr);
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryUtil.logEvent("dl_exit_confirm_cancel");
                    dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(btnRightStr)) {
            btnRight.setText(btnRightStr);
            btnRight.setVisibility(View.VISIBLE);

            // With no listener the right button gets no handler, and tapping it leaves the dialog
            // open.
            if (clickListener != null) {
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // dismiss runs before the listener, so the dialog is already closing when
                        // the caller's action starts.
                        dismiss();
                        if (clickListener != null) {
                            clickListener.onClick(view);
                        }
                    }
                });
            }
        }
    }


    /**
     * Precondition: onCreate has already run, because lottieV is assigned only in initViews;
     * calling this earlier with a non-empty name throws NullPointerException. lottieJson names an
     * asset animation whose bitmaps are looked up under images/. An empty name returns at once and
     * leaves the view as the layout defines it.
     */
    public void showLottie() {

        if (TextUtils.isEmpty(lottieJson)) {
            return;
        }
        lottieV.setAnimation(lottieJson);
        lottieV.setImageAssetsFolder("images/");

        lottieV.setVisibility(View.VISIBLE);
        lottieV.setRepeatCount(LottieDrawable.INFINITE);
        lottieV.playAnimation();
    }


}
