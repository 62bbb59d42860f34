/*
 * Shows a horizontal row of star images whose first N are filled to display a rating, with N set
 * from a layout attribute, from code or by a tap. setStar is the single redraw path: it notifies
 * the rating listener, stores the whole-star count in rateBarNum and swaps each child's drawable.
 * A tap release maps its x position to a count of 1 to 5 and reports it to the chosen-star
 * listener. It then either redraws at once or starts a handler loop that fills stars one at a time
 * every animDelay ms. The runnable, onTouchEvent and onDetachedFromWindow share rateBarNum and
 * animNum, and a touch-down or detach cancels any pending step.
 */
package com.download.ytb.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.download.ytb.start.R;

public class RatingBar extends LinearLayout {

    private float starImageSize;// 星星图片大小
    private float starPadding;// 星星图片之间的间隔
    private float starStep;// 设置显示的星星，范围0到starTotalCount
    private int starTotalCount;// 星星总个数
    private boolean mClickable;// 是否响应用户点击事件
    private boolean isAnimate = true;

    private Drawable starEmptyDrawable; // 空星星显示的图片
    private Drawable starFillDrawable;// 满星星显示的图片
    private Drawable starHalfDrawable;// 半星显示的图片
    private OnRatingChangeListener onRatingChangeListener;// 评级变化监听者

    private StepSize stepSize;
    private OnChosedStarListener onChosedStarListener;
    int rateBarNum = 0;
    int animNum = 1;
    private int animDelay = 200;
    private Handler handler = new Handler();
    private boolean isShowGuide = false;

    /**
     * Each step calls setStar(animNum), which overwrites rateBarNum, so the target is saved and
     * restored around it. For a target of 3, runs fill 1, 2, then 3 stars, 200 ms apart, and the
     * rating listener hears 1, 2 and 3. The fourth run stops because animNum 4 exceeds 3.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (animNum > rateBarNum) {
                handler.removeCallbacks(runnable);
            } else {
                int target = rateBarNum;
                setStar(animNum);
                rateBarNum = target;
                animNum++;
                handler.postDelayed(runnable, animDelay);
            }
        }
    };

    public enum StepSize {
        Half(0), Full(1);

        int step;

        StepSize(int step) {
            this.step = step;
        }

        /**
         * Maps the integer attribute to a constant, 0 to Half and 1 to Full. Any other value
         * throws, so a layout with another stepSize fails while the view is inflated.
         */
        public static StepSize fromStep(int step) {
            for (StepSize ss : StepSize.values()) {
                if (ss.step == step)
                    return ss;
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Defaults are 20 px stars, 10 px spacing, rating 1 and five stars. The TypedArray is recycled
     * only after every value has been read from it.
     */
    public RatingBar(Context context, AttributeSet attribute) {
        super(context, attribute);
        setOrientation(HORIZONTAL);
        TypedArray attributes = context.obtainStyledAttributes(attribute, R.styleable.RatingBar);
        starImageSize = attributes.getDimension(R.styleable.RatingBar_starImageSize, 20f);
        starPadding = attributes.getDimension(R.styleable.RatingBar_starPadding, 10f);
        starStep = attributes.getFloat(R.styleable.RatingBar_starStep, 1.0f);
        stepSize = StepSize.fromStep(attributes.getInt(R.styleable.RatingBar_stepSize, 1));
        starTotalCount = attributes.getInteger(R.styleable.RatingBar_starCount, 5);
        starEmptyDrawable = attributes.getDrawable(R.styleable.RatingBar_starEmpty);
        starFillDrawable = attributes.getDrawable(R.styleable.RatingBar_starFill);
        starHalfDrawable = attributes.getDrawable(R.styleable.RatingBar_starHalf);
        mClickable = attributes.getBoolean(R.styleable.RatingBar_clickable, true);
        attributes.recycle();
        for (int i = 0; i < starTotalCount; i++) {
            ImageView imageView = getStarImageView(i);
            imageView.setImageDrawable(starEmptyDrawable);
            addView(imageView);
        }
        // Must run after the children exist, because setStar finds the stars by child index.
        setStar(starStep);
    }

    /**
     * Only stores the flag that onTouchEvent checks; super is not called, so the View's own
     * clickable state is left unchanged.
     */
    @Override
    public void setClickable(boolean clickable) {
        this.mClickable = clickable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    public void setOnChosedStarListener(OnChosedStarListener onChosedStarListener) {
        this.onChosedStarListener = onChosedStarListener;
    }

    /**
     * Stars are squares of starImageSize rounded to whole pixels. Every star but the last gets a
     * right margin, so five 20 px stars with 10 px spacing span 5*20 + 4*10 = 140 px.
     */
    private ImageView getStarImageView(int i) {
        ImageView imageView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(Math.round(starImageSize),
                Math.round(starImageSize));
        if (i != starTotalCount - 1) {
            params.setMargins(0, 0, Math.round(starPadding), 0);
        }
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(starEmptyDrawable);
        return imageView;
    }

    /**
     * 改变评级
     *
     * @param mark 评级，整数部分为满星的个数
     */
    public void setStar(float mark) {
        // Fires before any redraw and with the raw mark, even when the mark is unchanged; it is
        // skipped in guide mode.
        if (onRatingChangeListener != null && !isShowGuide) {
            onRatingChangeListener.onRatingChange(mark);
        }
        starStep = mark;
        // The cast drops the fraction, so 3.7 shows three full stars.
        int count = (int) mark;// 需要满星的个数
        rateBarNum = count;

        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            // getChildAt returns null past the last child, so a mark above starTotalCount fills
            // only the stars that exist.
            if (imageView != null) {
                imageView.setImageDrawable(starFillDrawable);
                if (isShowGuide) {
                    // Only the star at index mark - 1 animates, which is the last filled star for
                    // a whole mark. For 3.5 no index matches, so nothing animates.
                    if (i == starStep - 1) {
                        starAnim(imageView);
                    }
                }
            }
        }

        // Resets the remaining stars so that lowering the rating empties stars that were filled
        // before.
        for (int j = count; j < starTotalCount; j++) {
            ImageView imageView = (ImageView) getChildAt(j);
            if (imageView != null) {
                imageView.setImageDrawable(starEmptyDrawable);
            }
        }
    }

    public int getRateBarNum() {
        return rateBarNum;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In guide mode, or when taps are disabled, the event falls through to the default View
        // handling.
        if (isShowGuide) {
            return super.onTouchEvent(event);
        }
        if (!mClickable) {
            return super.onTouchEvent(event);
        }

        // Cancels any pending fill step and restarts the count at the first star for the next
        // animation.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(runnable);
            animNum = 1;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The width is split into five integer bands no matter how many stars there are. At
            // 140 px the limits are 28, 56 and 84, so x = 60 gives 3.
            if (event.getX() < getWidth() / 5) {
                rateBarNum = 1;
            } else if (event.getX() < getWidth() * 2 / 5) {
                rateBarNum = 2;
            } else if (event.getX() < getWidth() * 3 / 5) {
                rateBarNum = 3;
            } else if (event.getX() < getWidth() * 4 / 5) {
                rateBarNum = 4;
            } else {
                rateBarNum = 5;
            }
            if (onChosedStarListener != null) {
                onChosedStarListener.onChosed(rateBarNum);
            }
            // The animated path leaves the redraw to the runnable, which catches up star by star
            // to rateBarNum.
            if (isAnimate) {
                handler.postDelayed(runnable, animDelay);
            } else {
                setStar(rateBarNum);
            }
        }
        // Consuming the down event is what lets this view receive the matching up event.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued step so the handler stops redrawing a view that is no longer attached.
        handler.removeCallbacks(runnable);
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float RatingCount);
    }

    public interface OnChosedStarListener {
        void onChosed(int RatingCount);
    }

    public void setAnimate(boolean isAnimate) {
        this.isAnimate = isAnimate;
    }

    /**
     * While on, taps get default handling, the rating listener is silent, and setStar animates the
     * last filled star.
     */
    public void setShowGuide(boolean showGuide) {
        isShowGuide = showGuide;
    }

    /**
     * The fade from 0 to 1 runs for 260 ms. Alongside it, both axes grow from 0 to a 1.05
     * overshoot and settle at 1 over 520 ms.
     */
    private void starAnim(final ImageView imageView) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, "alpha", new float[]{0.0f, 1.0f});
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.setDuration(260);
        objectAnimator.start();

        ObjectAnimator objectAnimatorx = ObjectAnimator.ofFloat(imageView, "scaleX", new float[]{0.0f, 1.05f, 1.0f});
        objectAnimatorx.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(imageView, "scaleY", new float[]{0.0f, 1.05f, 1.0f});
        objectAnimatory.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(520);
        animatorSet.playTogether(objectAnimatorx, objectAnimatory);
        animatorSet.start();
    }
}
