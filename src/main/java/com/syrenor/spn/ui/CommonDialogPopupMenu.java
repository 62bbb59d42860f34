/*
 * Builds and runs a configurable popup dialog on top of BasePopupMenu. Builder fills one
 * DialogParams with defaults and caller values, and create() passes it to the constructor.
 * attachMenuView then inflates the layout, shows the one content section chosen by contentType and
 * wires the buttons. updateUIByIsNight recolors those views, and onDismiss reports the chosen
 * operation and check states. Button handlers share mOperation, mMessageOptionSelect and
 * mCommonCheckItemViews with onDismiss, so the handlers must set them before hide(true).
 * attachMenuView has to run before updateUIByIsNight or updatePositive, because those use the
 * views it looks up.
 */
package com.syrenor.spn.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.ColorUtil;
import com.syrenor.base.util.DensityUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A popup dialog whose title, content section and buttons all come from the DialogParams it was
 * built with.
 */
public class CommonDialogPopupMenu extends BasePopupMenu {

    // 打开的内容
    public enum ContentType {
        /**
         * attachMenuView handles MESSAGE, MESSAGE_TIP and MESSAGE_OPTION in one branch that fills
         * the message text, then adds the tip or the checkable option on top. Each other constant
         * shows its own section.
         */
        MESSAGE,                    // 仅提示文本
        MESSAGE_TIP,                // 带提示文本
        MESSAGE_OPTION,             // 提示文本+可选性选项
        OPTIONS,                    // 可选性选项列表
        IMAGE,                      // 图片和文本
        CUSTOM,                     // 自定义
    }


    public enum OperationType {
        /**
         * OPTION shows the negative and positive buttons with the vertical divider between them.
         * Any other value, including null, shows only the neutral button.
         */
        OPTION,                     // 确定、取消操作
        CONFIRM,                    // 确定操作
    }

    // positive type, it affect the color of text
    public enum PositiveType {
        /**
         * Read by updatePositiveNightMode to pick the positive button's text color.
         */
        DESIRED,                    // 确定
        UNDESIRED,                  // 危险操作
        ADESIRED,                   // 较危险操作，比如备份并删除
    }

    // 0: 关闭窗口: 点击
    // 1: 取消
    // 2: 确定
    // 3: 确认(单按钮)
    public interface OnDismissListener {
        /**
         * selects holds one value for MESSAGE_OPTION and one per option row for OPTIONS; it is
         * empty for the other content types.
         */
        void onDismiss(int operation, boolean... selects);
    }

    public interface NegativeOptionListenr {
        /**
         * Called by the negative button before the dialog hides, with the same selects layout as
         * onDismiss.
         */
        void onNegative(boolean... selects);
    }

    public interface PositiveOptionListenr {
        /**
         * Returning true keeps the dialog open and leaves the recorded operation unchanged.
         */
        boolean onPositive(boolean... selects);
    }

    public interface OptionSelectChangedListener {
        /**
         * Only the message option calls this, after its state has been toggled; select is the new
         * state.
         */
        void onChanged(CommonDialogPopupMenu menu, boolean select);
    }

    /**
     * Plain holder for everything attachMenuView needs; Builder fills it and the menu reads it.
     */
    private static class DialogParams {

        public Activity activity;

        // Dialog 标题
        public String title;

        // Dialog 提示信息
        public boolean scrollable;
        /**
         * Pixel height given to the content ScrollView's layout params, used only when scrollable
         * is true.
         */
        public int scrollHeight;
        public String message;
        public SpannableString spanMessage;
        /**
         * Passed as the multiplier to setLineSpacing, keeping the view's current extra spacing.
         * Builder sets it to 1.
         */
        public float messageLineSpacingMultiplier;
        /**
         * Builder sets Integer.MAX_VALUE, so message lines are unlimited unless a caller changes
         * it.
         */
        public int messageMaxLines;

        /**
         * Shown only for MESSAGE_TIP, and only when it is non-empty.
         */
        public String tip;

        public OptionInfo messageOptionInfo;

        // Dialog 内容类型
        public ContentType contentType;
        /**
         * Row order here is the index order of every selects array reported for OPTIONS.
         */
        public List<OptionInfo> optionInfos;

        /**
         * When true, the option rows act as a single choice; otherwise each row toggles on its
         * own.
         */
        public boolean optionRadio;

        public Bitmap    imageTextIcon;
        public String    imageTextLaber;

        // 自定义
        public View customView;

        // 按钮样式
        public OperationType operationType;
        /**
         * Builder fills all three button texts with default strings, so a caller's own value
         * replaces them.
         */
        public String positiveBtnText;
        public PositiveType positiveType;
        public String negativeBtnText;
        public String neutralBtnText;

        // 按钮事件处理
        public View.OnClickListener positiveBtnListener;
        /**
         * Runs before the option listener and before the dialog hides.
         */
        public View.OnClickListener negativeBtnListener;
        public View.OnClickListener neutralBtnListener;

        /**
         * For MESSAGE_OPTION and OPTIONS only; its return value decides whether the positive
         * button closes the dialog.
         */
        public PositiveOptionListenr positiveOptionListenr;
        public NegativeOptionListenr negativeOptionListenr;

        /**
         * Called from onDismiss with the operation code and, for option content, the current
         * selections.
         */
        public OnDismissListener    onDismissListener;

        // Dialog 其他参数
        public boolean outside;

        public DialogParams(Activity activity) {
            this.activity = activity;
        }
    }

    /**
     * One checkable entry. select is only the starting state; later changes live in the views or
     * in mMessageOptionSelect, not here. In this class the listener is called only for
     * messageOptionInfo.
     */
    public static class OptionInfo {

        public String option;
        public boolean select;
        public OptionSelectChangedListener listener;

        public OptionInfo(String option, boolean select, OptionSelectChangedListener listener) {
            this.option = option;
            this.select = select;
            this.listener = listener;
        }

    }

    private View            mRootLayout;
    private View            mDialogLayout;
    private TextView        mTitleTV;

    private ScrollView      mContentScrollView;

    private TextView        mMessageTipTV;
    private TextView        mMessageTV;
    private TextView        mMessageOptionTV;

    /**
     * Current state of the message option. It starts from messageOptionInfo.select and is flipped
     * on each tap.
     */
    private boolean         mMessageOptionSelect;

    private LinearLayout    mOptionsLayout;
    private LinearLayout    mImageLayout;
    private ImageView       mImageIV;
    private TextView        mImageTV;

    private LinearLayout    mCustomLayout;

    private TextView        mNegativeTV;
    private TextView        mPositiveTV;
    private TextView        mNeutralTV;
    private View            mHorLine;
    private View            mVerLine;

    private View            mProgressLayout;
    private ImageView       mIconIV;
    private TextView        mDescTV;
    private ObjectAnimator  mRotateAnimator;

    /**
     * Stays 0 unless a button handler sets it before hiding, so any other way of dismissing
     * reports 0.
     */
    private int mOperation = 0;  //0: 关闭窗口: 点击  1: 取消  2: 确定  3: 确认(单按钮)

    /**
     * Check rows created for OPTIONS, in optionInfos order. It stays null when the content type
     * differs or the list is null or empty.
     */
    private List<CommonCheckItemView> mCommonCheckItemViews;

    private DialogParams mDialogParams;

    /**
     * Only stores the params; no views exist until attachMenuView runs.
     */
    public CommonDialogPopupMenu(DialogParams params) {
        super(params.activity);

        mDialogParams = params;
    }

    /**
     * Inflates the dialog into menuContent, caches its views, then shows title, content and
     * buttons according to mDialogParams.
     */
    @Override
    public void attachMenuView(ViewGroup menuContent) {
        View popupView = View.inflate(getContext(), R.layout.common_dialog_menu,
                menuContent);

        mRootLayout = popupView.findViewById(com.download.ytb.start.R.id.root_layout);
        mDialogLayout = popupView.findViewById(com.download.ytb.start.R.id.dialog_layout);

        mTitleTV = (TextView) popupView.findViewById(com.download.ytb.start.R.id.title_tv);

        mContentScrollView = (ScrollView) popupView.findViewById(com.download.ytb.start.R.id.content_scroll_layout);

        mMessageTipTV = (TextView) popupView.findViewById(com.download.ytb.start.R.id.message_tip_tv);
        mMessageTV = (TextView) popupView.findViewById(com.download.ytb.start.R.id.message_tv);
        mMessageOptionTV = (TextView) popupView.findViewById(com.download.ytb.start.R.id.message_option_tv);

        mOptionsLayout = (LinearLayout) popupView.findViewById(com.download.ytb.start.R.id.options_layout);

        mImageLayout = (LinearLayout) popupView.findViewById(com.download.ytb.start.R.id.image_layout);
        mImageIV = (ImageView) popupView.findViewById(com.download.ytb.start.R.id.image_iv);
        mImageTV = (TextView) popupView.findViewById(com.download.ytb.start.R.id.image_tv);

        mCustomLayout = (LinearLayout) popupView.findViewById(com.download.ytb.start.R.id.custom_layout);

        mNegativeTV = (TextView) popupView.findViewById(com.download.ytb.start.R.id.negative_tv);
        mPositiveTV = (TextView) popupView.findViewById(com.download.ytb.start.R.id.positive_tv);
        mNeutralTV = (TextView) popupView.findViewById(com.download.ytb.start.R.id.neutral_tv);
        mHorLine = popupView.findViewById(com.download.ytb.start.R.id.custom_menu_horline);
        mVerLine = popupView.findViewById(com.download.ytb.start.R.id.custom_menu_verline);

        mProgressLayout = popupView.findViewById(com.download.ytb.start.R.id.progress_layout);
        mIconIV = (ImageView) popupView.findViewById(com.download.ytb.start.R.id.progress_icon_iv);
        mDescTV = (TextView) popupView.findViewById(com.download.ytb.start.R.id.progress_desc_tv);

        //
        // Title
        //
        if (!TextUtils.isEmpty(mDialogParams.title)) {
            // An empty or null title hides the title row entirely instead of leaving a blank line.
            mTitleTV.setVisibility(View.VISIBLE);
            mTitleTV.setText(mDialogParams.title);
        } else {
            mTitleTV.setVisibility(View.GONE);
        }


        // scroll
        if (mDialogParams.scrollable) {
            // Fixes the scroll area to scrollHeight. Keeping the scrollbar from fading makes it
            // visible without touching, which hints that there is more content.
            mContentScrollView.getLayoutParams().height = mDialogParams.scrollHeight;
            mContentScrollView.requestLayout();
            mContentScrollView.setScrollbarFadingEnabled(false);
        } else {
            mContentScrollView.setScrollbarFadingEnabled(true);
        }


        //
        // Content
        //
        invisibleAllContent();

        // Message Content
        if (mDialogParams.contentType == ContentType.MESSAGE ||
                mDialogParams.contentType == ContentType.MESSAGE_TIP ||
                mDialogParams.contentType == ContentType.MESSAGE_OPTION) {

            // A plain message takes priority over spanMessage. If both are empty, the message view
            // stays hidden from invisibleAllContent.
            if (!TextUtils.isEmpty(mDialogParams.message)) {
                mMessageTV.setVisibility(View.VISIBLE);
                mMessageTV.setText(mDialogParams.message);
                mMessageTV.setLineSpacing(mMessageTV.getLineSpacingExtra(),
                        mDialogParams.messageLineSpacingMultiplier);
                mMessageTV.setMaxLines(mDialogParams.messageMaxLines);
            } else if (!TextUtils.isEmpty(mDialogParams.spanMessage)) {
                mMessageTV.setVisibility(View.VISIBLE);
                mMessageTV.setText(mDialogParams.spanMessage);
                mMessageTV.setLineSpacing(mMessageTV.getLineSpacingExtra(),
                        mDialogParams.messageLineSpacingMultiplier);
                mMessageTV.setMaxLines(mDialogParams.messageMaxLines);
            }

            if (mDialogParams.contentType == ContentType.MESSAGE_TIP) {
                if (!TextUtils.isEmpty(mDialogParams.tip)) {
                    mMessageTipTV.setVisibility(View.VISIBLE);
                    mMessageTipTV.setText(mDialogParams.tip);
                    // With a tip present, the message shrinks to 14sp.
                    mMessageTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
            } else if (mDialogParams.contentType == ContentType.MESSAGE_OPTION) {
                // Without a non-empty option text, the option row stays hidden and
                // mMessageOptionSelect keeps its default of false.
                if (mDialogParams.messageOptionInfo != null &&
                        !TextUtils.isEmpty(mDialogParams.messageOptionInfo.option)) {

                    mMessageOptionTV.setVisibility(View.VISIBLE);

                    mMessageOptionTV.setText(mDialogParams.messageOptionInfo.option);
                    mMessageOptionSelect = mDialogParams.messageOptionInfo.select;
                    // Draws the initial check icon before any tap.
                    updateMessageOption(mMessageOptionSelect, isNightMode());

                    mMessageOptionTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the state, redraws the icon and only then notifies the
                            // listener, so the listener sees the new value.
                            mMessageOptionSelect = !mMessageOptionSelect;
                            updateMessageOption(mMessageOptionSelect, isNightMode());

                            if (mDialogParams.messageOptionInfo.listener != null) {
                                mDialogParams.messageOptionInfo.listener.onChanged(
                                        CommonDialogPopupMenu.this, mMessageOptionSelect);
                            }
                        }
                    });
                }
            }
        } else if (mDialogParams.contentType == ContentType.OPTIONS) {
            // A null or empty list leaves the options section hidden and mCommonCheckItemViews
            // null. In that case the OPTIONS paths in the button handlers and onDismiss skip their
            // listeners.
            if (mDialogParams.optionInfos != null && !mDialogParams.optionInfos.isEmpty()) {
                mOptionsLayout.setVisibility(View.VISIBLE);
                mOptionsLayout.removeAllViews();

                // In radio mode only the first row flagged select starts checked. For example,
                // flags false, true, true check only row 1, and the rows first report false, true,
                // false.
                boolean foundForRadio = false;
                mCommonCheckItemViews = new ArrayList<>();
                for (int index = 0; index < mDialogParams.optionInfos.size(); index++) {
                    final CommonCheckItemView commonCheckItemView
                            = new CommonCheckItemView(getContext());

                    final OptionInfo optionInfo = mDialogParams.optionInfos.get(index);

                    commonCheckItemView.setLaber(optionInfo.option);
                    if (mDialogParams.optionRadio) {
                        if (!foundForRadio && optionInfo.select) {
                            commonCheckItemView.setCheckVisibility(View.VISIBLE);
                            commonCheckItemView.setCheckState(true);
                            foundForRadio = true;
                        } else {
                            commonCheckItemView.setCheckState(false);
                        }
                    } else {
                        commonCheckItemView.setCheckState(optionInfo.select);
                    }
                    commonCheckItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Radio tap: tapping the row that is already checked does nothing, so
                            // a radio choice can be moved but never cleared. Otherwise all rows
                            // are cleared, then this row is checked.
                            if (mDialogParams.optionRadio) {
                                if (!commonCheckItemView.getCheckState()) {
                                    for (CommonCheckItemView item : mCommonCheckItemViews) {
                                        item.setCheckState(false);
                                    }
                                    commonCheckItemView.setCheckVisibility(View.VISIBLE);
                                    commonCheckItemView.setCheckState(true);
                                }
                            } else {
                                // Multi-select tap simply toggles this row.
                                commonCheckItemView.setCheckState(!commonCheckItemView.getCheckState());
                            }
                        }
                    });

                    // Each row gets 24dp side padding and a fixed 48dp height, full width.
                    commonCheckItemView.setPadding(DensityUtil.dip2px(getContext(), 24), 0,
                            DensityUtil.dip2px(getContext(), 24), 0);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            DensityUtil.dip2px(getContext(), 48));
                    mOptionsLayout.addView(commonCheckItemView, layoutParams);

                    mCommonCheckItemViews.add(commonCheckItemView);
                }
            }
        } else if (mDialogParams.contentType == ContentType.IMAGE) {
            // The image section is shown even when neither icon nor label is set; missing values
            // keep whatever the layout holds.
            mImageLayout.setVisibility(View.VISIBLE);

            if (mDialogParams.imageTextIcon != null) {
                mImageIV.setImageBitmap(mDialogParams.imageTextIcon);
            }

            if (!TextUtils.isEmpty(mDialogParams.imageTextLaber)) {
                mImageTV.setText(mDialogParams.imageTextLaber);
            }
        } else if (mDialogParams.contentType == ContentType.CUSTOM) {
            // A null custom view leaves the custom section hidden. Otherwise earlier children are
            // cleared so only this view is shown.
            if (mDialogParams.customView != null) {
                mCustomLayout.setVisibility(View.VISIBLE);
                mCustomLayout.removeAllViews();
                mCustomLayout.addView(mDialogParams.customView);
            }
        }

        //
        // Operation
        //
        if (mDialogParams.operationType == OperationType.OPTION) {
            // Two-button mode: the neutral button is hidden and the divider between the other two
            // is shown.
            mNegativeTV.setVisibility(View.VISIBLE);
            mPositiveTV.setVisibility(View.VISIBLE);
            mVerLine.setVisibility(View.VISIBLE);

            mNeutralTV.setVisibility(View.GONE);

            mNegativeTV.setText(mDialogParams.negativeBtnText);
            mPositiveTV.setText(mDialogParams.positiveBtnText);

            mNegativeTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before hide(true) so that the later onDismiss reports 1 (cancel).
                    mOperation = 1;

                    if (mDialogParams.negativeBtnListener != null) {
                        mDialogParams.negativeBtnListener.onClick(mNegativeTV);
                    }

                    // Reports the selections as they stand when cancel is tapped, before the
                    // dialog closes.
                    if (mDialogParams.contentType == ContentType.MESSAGE_OPTION) {
                        if (mDialogParams.negativeOptionListenr != null) {
                            mDialogParams.negativeOptionListenr.onNegative(mMessageOptionSelect);
                        }
                    } else if (mDialogParams.contentType == ContentType.OPTIONS) {
                        if (mDialogParams.negativeOptionListenr != null
                                && mCommonCheckItemViews != null) {
                            // Collects each row's current check state in row order, for example
                            // three rows with only the middle one checked give false, true, false.
                            boolean[] selects = new boolean[mCommonCheckItemViews.size()];
                            for (int i = 0; i < mCommonCheckItemViews.size(); i++) {
                                selects[i] = mCommonCheckItemViews.get(i).getCheckState();
                            }

                            mDialogParams.negativeOptionListenr.onNegative(selects);
                        }
                    }

                    // Cancel always closes the dialog; the negative listeners cannot keep it open.
                    hide(true);
                }
            });

            mPositiveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays false unless an option listener returns true, which keeps the dialog
                    // open.
                    boolean stop = false;

                    if (mDialogParams.positiveBtnListener != null) {
                        // The plain click listener runs on every tap, even when the option
                        // listener then keeps the dialog open.
                        mDialogParams.positiveBtnListener.onClick(mPositiveTV);
                    }

                    if (mDialogParams.contentType == ContentType.MESSAGE_OPTION) {
                        if (mDialogParams.positiveOptionListenr != null) {
                            stop = mDialogParams.positiveOptionListenr.onPositive(mMessageOptionSelect);
                        }
                    } else if (mDialogParams.contentType == ContentType.OPTIONS) {
                        if (mDialogParams.positiveOptionListenr != null
                                && mCommonCheckItemViews != null) {
                            boolean[] selects = new boolean[mCommonCheckItemViews.size()];
                            for (int i = 0; i < mCommonCheckItemViews.size(); i++) {
                                selects[i] = mCommonCheckItemViews.get(i).getCheckState();
                            }

                            stop = mDialogParams.positiveOptionListenr.onPositive(selects);
                        }
                    }

                    // Only when no listener asked to stay open is the operation set to 2 and the
                    // dialog hidden; otherwise mOperation keeps its earlier value.
                    if (!stop) {
                        mOperation = 2;

                        hide(true);
                    }
                }
            });
        } else {
            // Single-button mode, also taken when operationType is null.
            mNegativeTV.setVisibility(View.GONE);
            mPositiveTV.setVisibility(View.GONE);
            mVerLine.setVisibility(View.GONE);

            mNeutralTV.setVisibility(View.VISIBLE);

            mNeutralTV.setText(mDialogParams.neutralBtnText);

            mNeutralTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded as 3 before hiding so onDismiss reports the single-button confirm.
                    mOperation = 3;

                    if (mDialogParams.neutralBtnListener != null) {
                        mDialogParams.neutralBtnListener.onClick(mNeutralTV);
                    }

                    hide(true);
                }
            });
        }

        // Whether a tap outside the dialog dismisses it, which leaves mOperation at 0.
        setIsOutsideDismiss(mDialogParams.outside);
    }

    /**
     * Recolors every cached view for day or night. Each ColorUtil array is indexed 1 for night and
     * 0 for day.
     */
    @Override
    public void updateUIByIsNight(boolean isNightMode) {
        super.updateUIByIsNight(isNightMode);

        // Swaps the whole dialog background between its night and day drawables.
        mRootLayout.setBackgroundResource(isNightMode ?
                R.drawable.popup_menu_bg_night : R.drawable.popup_menu_bg);

        //
        // Title
        //
        mTitleTV.setTextColor(ColorUtil.G1[isNightMode ? 1 : 0]);


        //
        // Content
        //
        updateScrollbarThumb(mContentScrollView,
                new ColorDrawable(ColorUtil.G7_2[isNightMode ? 1 : 0]));

        // Message
        mMessageTipTV.setTextColor(ColorUtil.G14[isNightMode ? 1 : 0]);
        // Message and option text share the title's color group, while the tip uses its own.
        mMessageTV.setTextColor(ColorUtil.G1[isNightMode ? 1 : 0]);
        mMessageOptionTV.setTextColor(ColorUtil.G1[isNightMode ? 1 : 0]);
        // Redraws the message option icon with the current state for the new theme.
        updateMessageOption(mMessageOptionSelect, isNightMode);

        // Check rows exist only after OPTIONS content was built with at least one entry.
        if (mCommonCheckItemViews != null) {
            for (CommonCheckItemView commonCheckItemView : mCommonCheckItemViews) {
                commonCheckItemView.onThemeChanged();
            }
        }

        // A multiply color filter on the image is applied only in night mode.
        if (isNightMode) {
            mImageIV.setColorFilter(
                    getContext().getResources().getColor(R.color.color_filter_for_night_mode),
                    PorterDuff.Mode.MULTIPLY);
        }
        mImageTV.setTextColor(ColorUtil.G3[isNightMode ? 1 : 0]);

        //
        // Operation
        //
        mNegativeTV.setTextColor(ColorUtil.G3[isNightMode ? 1 : 0]);

        // Positive button color depends on positiveType rather than only on the theme.
        updatePositiveNightMode(mDialogParams.positiveType);

        mNeutralTV.setTextColor(getContext().getResources().getColor(
                isNightMode ? R.color.g12_n : R.color.g12_d));

        //
        // Progress
        //
        mDescTV.setTextColor(ColorUtil.G1[isNightMode ? 1 : 0]);

        // Reads isNightMode() from the base class instead of the parameter, unlike the lines
        // around it.
        mIconIV.setImageResource(isNightMode() ?
                R.drawable.abc_setting_loading_n : R.drawable.abc_setting_loading_d);

        mHorLine.setBackground(new ColorDrawable(ColorUtil.G10[isNightMode ? 1 : 0]));
        mVerLine.setBackground(new ColorDrawable(ColorUtil.G10[isNightMode ? 1 : 0]));
    }

    /**
     * Runs when the dialog closes. It passes the recorded operation and final selections to the
     * dismiss listener, then stops the rotation animator before handing over to the base class.
     */
    @Override
    public void onDismiss() {
        if (mDialogParams.onDismissListener != null) {
            if (mDialogParams.contentType == ContentType.MESSAGE_OPTION) {
                mDialogParams.onDismissListener.onDismiss(mOperation, mMessageOptionSelect);
            } else if (mDialogParams.contentType == ContentType.OPTIONS) {
                // With no check rows (empty OPTIONS list), the dismiss listener is not called at
                // all for OPTIONS.
                if (mCommonCheckItemViews != null) {
                    boolean [] selects = new boolean[mCommonCheckItemViews.size()];
                    for (int i = 0; i < mCommonCheckItemViews.size(); i++) {
                        selects[i] = mCommonCheckItemViews.get(i).getCheckState();
                    }

                    mDialogParams.onDismissListener.onDismiss(mOperation, selects);
                }
            } else {
                mDialogParams.onDismissListener.onDismiss(mOperation);
            }
        }

        // Cancels the animator only if it exists and is running.
        stopRotateAnimator();

        // Base dismissal runs last, after the listener has read the views' states.
        super.onDismiss();
    }

    private void stopRotateAnimator() {
        if (mRotateAnimator != null && mRotateAnimator.isRunning()) {
            mRotateAnimator.cancel();
        }
    }

    /**
     * Hides every content section so attachMenuView can then show only the one contentType
     * selects.
     */
    private void invisibleAllContent() {
        //
        // Content
        //
        mMessageTV.setVisibility(View.GONE);
        mMessageTipTV.setVisibility(View.GONE);
        mMessageOptionTV.setVisibility(View.GONE);

        mOptionsLayout.setVisibility(View.GONE);
        mImageLayout.setVisibility(View.GONE);
        mCustomLayout.setVisibility(View.GONE);
    }

    /**
     * 修改ScrollView的滚动条样式
     * @param scrollView ScrollView
     * @param drawable thumb drawable
     */
    private void updateScrollbarThumb(ScrollView scrollView, Drawable drawable) {
        // Reaches the framework's hidden scrollbar objects by reflection to replace the vertical
        // thumb. Any exception is swallowed, including a null scroll cache or missing field, and
        // leaves the default thumb in place.
        try {
            Field field = View.class.getDeclaredField("mScrollCache");
            field.setAccessible(true);
            Object scrollCache = field.get(scrollView);

            // 先获得ScrollabilityCache类的ScrollBar属性
            field = scrollCache.getClass().getDeclaredField("scrollBar");
            field.setAccessible(true);
            Object scrollBar = field.get(scrollCache);

            // 再调用ScrollBar的setVerticalThumbDrawable方法
            Method method = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            method.setAccessible(true);
            method.invoke(scrollBar, drawable);

        } catch (Exception ignored) {
        }
    }

    /**
     * A null positiveType leaves the positive button's color unchanged. DESIRED and ADESIRED use
     * fixed resource colors, and only UNDESIRED follows day or night.
     */
    private void updatePositiveNightMode(PositiveType positiveType) {
        if (positiveType != null) {
            boolean isNightMode = isNightMode();

            if (positiveType == PositiveType.DESIRED) {
                mPositiveTV.setTextColor(getContext().getResources().getColor(
                        R.color.tips_text_color));
            } else if (positiveType == PositiveType.UNDESIRED) {
                mPositiveTV.setTextColor(ColorUtil.G13[isNightMode ? 1 : 0]);
            } else if (positiveType == PositiveType.ADESIRED) {
                mPositiveTV.setTextColor(getContext().getResources().getColor(R.color.color_801972EA));
            }
        }
    }

    /**
     * Picks the checked or unchecked icon for the given theme and sets it as the option text's
     * left compound drawable, with no other sides.
     */
    private void updateMessageOption(boolean select, boolean isNightMode) {
        int resIdForN = R.drawable.abc_common_checked_n;
        int resIdForD = R.drawable.abc_common_checked_d;
        int resIdForOn = R.drawable.abc_common_select_n;
        int resIdForOff = R.drawable.abc_common_select_d;

        int resId = isNightMode ? resIdForN : resIdForD;
        int resOffId = isNightMode ? resIdForOn : resIdForOff;
        if (select) {
            mMessageOptionTV.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        } else {
            mMessageOptionTV.setCompoundDrawablesWithIntrinsicBounds(resOffId, 0, 0, 0);
        }
    }

    /**
     * Changes the positive button after it is shown. Null or empty text keeps the current label,
     * but the color is still updated from positiveType.
     */
    public void updatePositive(String positive, PositiveType positiveType) {
        if (!TextUtils.isEmpty(positive)) {
            mPositiveTV.setText(positive);
        }

        updatePositiveNightMode(positiveType);
    }

    /**
     * Collects dialog settings; every setter writes straight into one DialogParams and returns the
     * builder for chaining.
     */
    public static class Builder {
        private Activity mActivity;
        private final DialogParams mDialogParams;

        public Builder(Activity activity) {
            mActivity = activity;

            mDialogParams = new DialogParams(mActivity);

            // Defaults: plain message content, unlimited lines, normal line spacing and two
            // buttons with a desired positive action.
            mDialogParams.contentType = ContentType.MESSAGE;
            mDialogParams.messageMaxLines = Integer.MAX_VALUE;
            mDialogParams.messageLineSpacingMultiplier = 1f;

            mDialogParams.operationType = OperationType.OPTION;
            mDialogParams.positiveType = PositiveType.DESIRED;
            // Cancel, confirm and single-button texts come from the activity's string resources,
            // so the activity must be non-null here.
            mDialogParams.negativeBtnText = mActivity.getString(com.syrenor.videoplayer.R.string.dialog_cancel);
            mDialogParams.positiveBtnText = mActivity.getString(com.syrenor.videoplayer.R.string.dialog_confirm);
            mDialogParams.neutralBtnText = mActivity.getString(com.syrenor.videoplayer.R.string.dialog_confirm);
        }

        public Builder setTitle(String title) {
            mDialogParams.title = title;
            return this;
        }

        public Builder setContentType(ContentType contentType) {
            mDialogParams.contentType = contentType;
            return this;
        }

        public Builder setMessge(String message) {
            mDialogParams.message = message;
            return this;
        }

        /**
         * Stored as the outside-dismiss flag that attachMenuView passes to setIsOutsideDismiss.
         */
        public Builder setOutSide(boolean outside) {
            mDialogParams.outside = outside;
            return this;
        }

        public Builder setMessageOption(OptionInfo optionInfo) {
            mDialogParams.messageOptionInfo = optionInfo;
            return this;
        }

        public Builder setPositiveBtn(String text, View.OnClickListener listener) {
            mDialogParams.positiveBtnText = text;
            mDialogParams.positiveBtnListener = listener;
            return this;
        }

        /**
         * Using this overload sets the option listener, whose return value decides whether the
         * dialog stays open for MESSAGE_OPTION and OPTIONS.
         */
        public Builder setPositiveBtn(String text, PositiveOptionListenr listener) {
            mDialogParams.positiveBtnText = text;
            mDialogParams.positiveOptionListenr = listener;
            return this;
        }

        /**
         * Each call wraps the same DialogParams object, so menus created by one builder share it
         * and later setter calls affect them all.
         */
        public CommonDialogPopupMenu create() {
            return new CommonDialogPopupMenu(mDialogParams);
        }
    }

}
