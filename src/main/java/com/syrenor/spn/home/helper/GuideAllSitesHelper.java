/*
 * Shows a one-time "all sites" guide overlay over a host ViewGroup, and all of its setup runs from
 * the constructor. It inflates the guide layout into the host, places a tap target over the first
 * of five grid columns and bobs a speech bubble endlessly. Tapping the target forwards the tap to
 * the caller's listener, stops the animation, removes the overlay and posts an AllSitesGuideEvent.
 * A null host leaves everything uninflated.
 */
package com.syrenor.spn.home.helper;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.DensityUtil;
import com.common.unit.util.EventbusUtils;
import com.common.unit.util.ScreenUtils;
import com.download.ytb.home.bean.EventbusEvents;
import com.download.ytb.view.BubbleTextView;

public class GuideAllSitesHelper {
    private ImageView ivClick;
    private BubbleTextView bubbleTv;
    private ObjectAnimator bubbleAnim;
    private ViewGroup layoutRoot;
    private View viewRoot;
    private Context context;
    private android.view.View.OnClickListener onClickListener;

    public GuideAllSitesHelper(Context context, ViewGroup layoutRoot, android.view.View.OnClickListener onClickListener) {
        this.layoutRoot = layoutRoot;
        this.context = context;
        this.onClickListener = onClickListener;
        init();
    }

    private void init() {
        if (layoutRoot == null) {
            return;
        }
        viewRoot = LayoutInflater.from(context).inflate(R.layout.guide_all_site, null);
        layoutRoot.addView(viewRoot);
        // Views are looked up through the host rather than the inflated view, so the first
        // matching id anywhere under the host is used.
        ivClick = layoutRoot.findViewById(com.download.ytb.start.R.id.ivClick);
        bubbleTv = layoutRoot.findViewById(com.download.ytb.start.R.id.bubbleTv);

        try {
            ivClick.getLayoutParams().width = DensityUtil.designDp2px(context, 50);
            ivClick.getLayoutParams().height = DensityUtil.designDp2px(context, 50);

            // Any failure decoding the asset icon ends setup here, before the positioning, the
            // click listener and the animation are applied.
            Drawable drawable = Drawable.createFromStream(context.getAssets().open("gridsite/all sites@2x.webp"), null);
            ivClick.setImageDrawable(drawable);
        } catch (Exception ex) {
            ivClick.performClick();
            return;
        }

        // With assumed values, a 1000 px container gives 200 px per column. If 48 design dp is 144
        // px, half of the spare 56 px is 28 px, and that plus 7 dp becomes the icon's left margin.
        float containWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dipConvertPx(context, 16));
        float itemWidth = containWidth / 5;
        float maxWidth = DensityUtil.designDp2px(context, 48);
        itemWidth = itemWidth - maxWidth;
        float spaceStepTo = itemWidth / 2;


        float oneItemScreenX = spaceStepTo + ScreenUtils.dipConvertPx(context, 7);
        float oneItemScreenY = ScreenUtils.dipConvertPx(context, 231);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ivClick.getLayoutParams();
        lp.leftMargin = (int) oneItemScreenX;
        lp.topMargin = (int) oneItemScreenY;

        ViewGroup.MarginLayoutParams lpBubble = (ViewGroup.MarginLayoutParams) bubbleTv.getLayoutParams();
        lpBubble.leftMargin = DensityUtil.designDp2px(context, 8);


        ivClick.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener!=null) {
                    onClickListener.onClick(view);
                }
                if (bubbleAnim != null) {
                    bubbleAnim.cancel();
                }
                layoutRoot.removeView(viewRoot);
                EventbusUtils.post(new EventbusEvents.AllSitesGuideEvent());
            }
        });

        // Moves the bubble from 10 dp down to its resting place and back each second, repeating
        // forever (-1 is infinite) until the tap handler cancels it.
        bubbleAnim = ObjectAnimator.ofFloat(bubbleTv, "translationY", new float[]{ScreenUtils.dipConvertPx(context, 10), 0, ScreenUtils.dipConvertPx(context, 10)});
        bubbleAnim.setInterpolator(new FastOutSlowInInterpolator());
        bubbleAnim.setDuration(1000);
        bubbleAnim.setRepeatCount(-1);
        bubbleAnim.start();
    }

}
