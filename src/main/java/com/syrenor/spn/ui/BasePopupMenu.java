/*
 * Provides a full-screen popup frame with a background view and a container that slides up from
 * the bottom, and subclasses supply the content in attachMenuView. show() inflates the frame,
 * hides both views, lets the subclass fill the container, and then hands off to the inner
 * PopupWindow-backed implementation. That implementation places the window and starts the fade and
 * slide animations after the first layout pass. hide(true) plays a reverse animation before
 * dismissing, while hide(false) dismisses at once. A static set of class names is shared by all
 * instances and makes a second instance of a subclass that is already showing refuse to open.
 */
package com.syrenor.spn.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;

import com.syrenor.base.util.DensityUtil;
import com.download.ytb.start.R;

import java.util.HashSet;
import java.util.Set;

public abstract class BasePopupMenu implements View.OnClickListener {

    /**
     * Entries are added after a successful showAtLocation and removed in onDismiss; because the
     * key is the class name, two instances of one subclass count as one menu.
     */
    static public Set<String> sShowingMenus = new HashSet<String>();//已显示的menu的类名
    private final int START_ANIM_DURATION = 200;//动画显示时间
    private final int HIDE_ANIM_DURATION = 150;//收回动画显示时间
    private Activity mActivity;
    private MenuImpl mMenuImpl;
    private View mMenuRootLayout;
    private View mMenuBgView;
    private ViewGroup mMenuContainerLayout;
    private boolean mIsOutsideDismiss = true;
    /**
     * True while the show fade or the hide animation runs; it blocks show() and user-initiated
     * hides.
     */
    private boolean mIsAnimating;
    /**
     * When false, the window's dismiss override drops every dismissal, including back key and
     * outside touch, and hide() returns false.
     */
    private boolean mCancelable = true;
    public boolean aboveBottomMenu = false;
    private boolean mIsNightMode;


    /**
     * A new PopupWindow is created on each show, and this object is its dismiss listener so it can
     * clear the shared set entry.
     */
    private class PopupWidowMenuImpl implements MenuImpl, PopupWindow.OnDismissListener {

        private PopupWindow mPopupWindow;

        @Override
        public boolean isShowing() {
            // Also true when another instance of the same class is in the static set, even if this
            // instance never created a window.
            return (mPopupWindow != null && mPopupWindow.isShowing())
                    || sShowingMenus.contains(BasePopupMenu.this.getClass().getName());
        }

        @Override
        public boolean show() {
            // Because PopupWindow's own back-key and outside-touch handling call dismiss, this
            // override makes mCancelable gate all of them.
            mPopupWindow = new PopupWindow(getContext()) {
                @Override
                public void dismiss() {
                    if (mCancelable) {
                        super.dismiss();
                    }
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets the content lay out under the system bars, together with
                // setClippingEnabled(false), so the window can cover the whole screen.
                mMenuRootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setClippingEnabled(false);
            mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // PopupWindow needs a non-null background drawable to handle outside touches and the
            // back key itself.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setContentView(mMenuRootLayout);
            mPopupWindow.setOnDismissListener(this);
            try {
                // Index 3 is the visible frame's bottom; e.g. on a 1920 px screen with a keyboard
                // leaving the visible bottom at 1200, the height becomes 1200, so the container
                // sits above the keyboard.
                int[] windowLocation = getPopupWindowLocation();
                // 可见区域不超过屏幕高度时，popup高度限制为可见区域底部
                if (windowLocation[3] <= DensityUtil.getScreenHeight(getContext())) {
                    mPopupWindow.setHeight(windowLocation[3]);
                }
                mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(),Gravity.NO_GRAVITY, 0, 0);
                // Waiting for layout lets showTranslationAnimation read the container's measured
                // height; the listener removes itself so the animations start once.
                mPopupWindow.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        BasePopupMenu.this.showAlphaAnimation();
                        BasePopupMenu.this.showTranslationAnimation();
                        mPopupWindow.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } catch (Exception e) {
                // On failure the class name is not added to the set, so the menu is not treated as
                // showing.
                return false;
            }
            sShowingMenus.add(BasePopupMenu.this.getClass().getName());
            return true;
        }

        @Override
        public boolean hide() {
            try {
                // Goes through the overriding dismiss, so nothing closes while the menu is not
                // cancelable.
                mPopupWindow.dismiss();
            } catch (Exception e) {
            }
            return true;
        }

        // implememt interface OnDismissListener method
        @Override
        public void onDismiss() {
            // Runs whenever the window really closes, whether by hide, outside touch or back key,
            // before the subclass hook.
            sShowingMenus.remove(BasePopupMenu.this.getClass().getName());
            BasePopupMenu.this.onDismiss();
        }

        /**
         * Returns {left, top, right, bottom} of the visible frame, with left and top fixed at 0.
         */
        private int[] getPopupWindowLocation() {
            Rect visibleFrame = new Rect();
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            return new int[]{
                    0,
                    0,
                    visibleFrame.right,
                    visibleFrame.bottom
            };
        }
    }

    private interface MenuImpl {
        boolean isShowing();

        boolean show();

        boolean hide();
    }

    public BasePopupMenu(Activity activity) {
        mActivity = activity;
        mMenuImpl = new PopupWidowMenuImpl();
    }

    public abstract void attachMenuView(ViewGroup viewGroup);

    @Override
    public void onClick(View v) {
    }

    public boolean show() {
        // A menu that is showing, or still running an animation, is not rebuilt, and the call
        // returns false.
        if (mIsAnimating || isShowing()) {
            return false;
        }
        // The frame is inflated anew on each show, so views from an earlier show are dropped.
        mMenuRootLayout = View.inflate(getContext(), browser.privatebrowser.webbrowser.videodownloader.R.layout.popup_menu_base, null);
        mMenuBgView = mMenuRootLayout.findViewById(R.id.base_menu_bg_view);
        mMenuBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsOutsideDismiss) {
                    hide(true);
                }
            }
        });

        mMenuContainerLayout = (ViewGroup) mMenuRootLayout.findViewById(R.id.base_menu_container_layout);
        // A clickable container consumes its taps, so they do not reach the background view, which
        // would hide the menu.
        mMenuContainerLayout.setClickable(true);

        // Both views stay invisible until the fade's onAnimationStart, so nothing flashes at its
        // final position before the slide.
        mMenuBgView.setVisibility(View.INVISIBLE);
        mMenuContainerLayout.setVisibility(View.INVISIBLE);

        attachMenuView(mMenuContainerLayout);

        boolean showResult = mMenuImpl.show();
        // Night mode is reset to false on every show, which applies the day background.
        onThemeModeChanged(false);
        return showResult;
    }

    public boolean hide(boolean fromUser) {
        // A programmatic hide (fromUser false) may interrupt a running animation, while a user
        // hide during an animation is refused.
        if (!mCancelable || ( mIsAnimating && fromUser ) || !isShowing()) {
            return false;
        }
        if (fromUser) {
            // The window is dismissed only when this animation ends or is cancelled.
            startHideAnimation();
        } else {
            mMenuImpl.hide();
        }
        return true;
    }

    public void setIsOutsideDismiss(boolean isOutsideDismiss) {
        this.mIsOutsideDismiss = isOutsideDismiss;
    }

    private void showAlphaAnimation() {
        // Only this fade sets and clears mIsAnimating and makes both views visible; the slide
        // touches neither.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mMenuBgView, "alpha", 0.0f, 1.0f);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setDuration((long) START_ANIM_DURATION);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
                mMenuBgView.setVisibility(View.VISIBLE);
                mMenuContainerLayout.setVisibility(View.VISIBLE);
                BasePopupMenu.this.onShowStarted();
            }

            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
                mMenuBgView.setAlpha(1.0f);
                BasePopupMenu.this.onShowAnimationEnd();
            }

            public void onAnimationCancel(Animator animation) {
                mIsAnimating = false;
                mMenuBgView.setAlpha(1.0f);
                BasePopupMenu.this.onShowAnimationEnd();
            }
        });
        alphaAnim.start();
    }

    private void showTranslationAnimation() {
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(mMenuContainerLayout,
                "translationY", mMenuContainerLayout.getHeight(), 0.0f);
        translateAnim.setInterpolator(new DecelerateInterpolator(1.5f));
        translateAnim.setDuration((long) START_ANIM_DURATION);
        translateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mMenuContainerLayout.setTranslationY(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Puts the container back at its rest position if the slide is cut short.
                mMenuContainerLayout.setTranslationY(0.0f);
            }
        });
        translateAnim.start();
    }

    private void startHideAnimation() {
        ValueAnimator hideAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        hideAnim.setDuration((long) HIDE_ANIM_DURATION);
        hideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Over 150 ms the factor runs from 0 to 1; halfway, the background alpha is 0.5
                // and a 600 px container sits 300 px lower.
                float factor = ((Float) animation.getAnimatedValue()).floatValue();
                if (mMenuBgView != null) {
                    mMenuBgView.setAlpha(1.0f - factor);
                }
                if (mMenuContainerLayout != null) {
                    mMenuContainerLayout.setTranslationY(((float) mMenuContainerLayout.getHeight()) * factor);
                }
            }
        });
        hideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
                mMenuImpl.hide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsAnimating = false;
                // Cancelling also dismisses, so the menu never stays half hidden.
                mMenuImpl.hide();
            }
        });
        hideAnim.start();
    }

    public boolean isShowing() {
        return mMenuImpl.isShowing();
    }

    protected void onShowStarted() {
    }

    protected void onShowAnimationEnd() {
    }

    public void onDismiss() {
    }

    public void onThemeModeChanged(boolean nightMode) {
        mIsNightMode = nightMode;
        updateUIByIsNight(mIsNightMode);
    }

    public Context getContext() {
        // Returns the application context of the activity given to the constructor, used for
        // inflating and for the PopupWindow.
        return mActivity.getApplicationContext();
    }

    public boolean isNightMode() {
        return mIsNightMode;
    }

    public void updateUIByIsNight(boolean isNightMode) {
        // Before the first show there is no frame, so nothing changes.
        if (mMenuRootLayout != null) {
            View rootView = mMenuRootLayout.findViewById(R.id.menu_root_view);
            if (rootView != null) {
                // Uses the field mIsNightMode rather than the argument; onThemeModeChanged sets
                // the field before calling here.
                rootView.setBackgroundResource(mIsNightMode ?
                        browser.privatebrowser.webbrowser.videodownloader.R.drawable.popup_menu_bg_night
                        : browser.privatebrowser.webbrowser.videodownloader.R.drawable.popup_menu_bg);
            }
        }
    }
}
