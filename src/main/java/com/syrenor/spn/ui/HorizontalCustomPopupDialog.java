/*
 * Shows a non-focusable popup row of text-edit actions (paste, paste and go, select, copy
 * selected, copy all, cut, translate), all inflated from one layout. Callers hide every button
 * with removeAllItem, then reveal the ones they want through addPopItem with a label resource and
 * a numeric id, then show the popup at window coordinates or beside a clicked view. A tap passes
 * the button's id and mTag to the OnPopItemSelectListener and then dismisses the popup. Touches
 * outside close it unless setTouchOutSideDismiss(false) was called, and each show re-applies the
 * fixed text colour and backgrounds first.
 */
package com.syrenor.spn.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.BLog;
import com.syrenor.base.util.DensityUtil;

public class HorizontalCustomPopupDialog extends PopupWindow implements OnClickListener {
	private Context mContext;
	private TextView mCopyAll, mCopySelected, mSelect, mPasteAndGo, mPaste, mCut, mTranslate;
	private LayoutInflater mInflater;
	private OnPopItemSelectListener mItemSelectListener;
	private Object mTag;

	private boolean touchOutSideDismiss = true;
	/**
	 * addPopItem reads this only for id 9, so it must be set before that call; when false the
	 * translate button is hidden instead of shown.
	 */
	boolean tanslateIsEnable =true;

	public HorizontalCustomPopupDialog(Context context) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = mInflater.inflate(R.layout.horizontal_popup_window,null);
		setContentView(v);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setOutsideTouchable(true);
		// Not focusable, so input focus stays with the window beneath while the popup is up.
		setFocusable(false);
		mCopyAll =  v.findViewById(com.download.ytb.start.R.id.url_menu_item_copy_all);
		mCopySelected =  v.findViewById(com.download.ytb.start.R.id.url_menu_item_copy_selected);
		mCut =  v.findViewById(com.download.ytb.start.R.id.url_menu_item_cut);
		mPaste =  v.findViewById(com.download.ytb.start.R.id.url_menu_item_paste);
		mSelect =  v.findViewById(com.download.ytb.start.R.id.url_menu_item_select);
		mPasteAndGo =  v.findViewById(com.download.ytb.start.R.id.url_menu_item_paste_and_go);
		mTranslate =  v.findViewById(com.download.ytb.start.R.id.url_menu_item_translate);
		
		setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE arrives because the popup is outside-touchable; the event is
				// consumed and the popup closed only while touchOutSideDismiss is true, otherwise
				// returning false leaves it to normal handling.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE && touchOutSideDismiss) {
					BLog.i("ymt", "ACTION_OUTSIDE");
					dismiss();
					return true;
				}
				return false;
			}
		});
		
		update();
	}

	/**
	 * Also switches outside-touchable, so ACTION_OUTSIDE stops reaching the interceptor when
	 * dismissal is turned off.
	 */
	public void setTouchOutSideDismiss(boolean bTouchOutDismiss) {
		touchOutSideDismiss = bTouchOutDismiss;
		setOutsideTouchable(bTouchOutDismiss);
	}

	@Override
	public void dismiss() {
		// Any exception from the framework dismiss is printed, not rethrown, so the show methods
		// and the posted click runnable can call this whatever the window state.
		try {
			super.dismiss();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Maps itemId to a button: 0 paste, 1 paste and go, 2 select, 3 copy selected, 4 copy all, 8
	 * cut, 9 translate; other ids do nothing. The id becomes the view's tag for onClick to read
	 * back, and repeating an id only relabels the same button.
	 */
	public void addPopItem(int resId, int itemId) {
		switch (itemId) {
		case 0:
			mPaste.setTag(itemId);
			mPaste.setText(resId);
			mPaste.setVisibility(View.VISIBLE);
			mPaste.setOnClickListener(this);
			break;
		case 1:
			mPasteAndGo.setTag(itemId);
			mPasteAndGo.setText(resId);
			mPasteAndGo.setVisibility(View.VISIBLE);
			mPasteAndGo.setOnClickListener(this);
			break;
		case 2:
			mSelect.setTag(itemId);
			mSelect.setText(resId);
			mSelect.setVisibility(View.VISIBLE);
			mSelect.setOnClickListener(this);
			break;
		case 3:
			mCopySelected.setTag(itemId);
			mCopySelected.setText(resId);
			mCopySelected.setVisibility(View.VISIBLE);
			mCopySelected.setOnClickListener(this);
			break;
		case 4:
			mCopyAll.setTag(itemId);
			mCopyAll.setText(resId);
			mCopyAll.setVisibility(View.VISIBLE);
			mCopyAll.setOnClickListener(this);
			break;
		case 8:
			mCut.setTag(itemId);
			mCut.setText(resId);
			mCut.setVisibility(View.VISIBLE);
			mCut.setOnClickListener(this);
			break;
		case 9:
			if(tanslateIsEnable) {
			mTranslate.setTag(itemId);
			mTranslate.setText(resId);
			mTranslate.setVisibility(View.VISIBLE);
			mTranslate.setOnClickListener(this);
			}
			else {
				mTranslate.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only hides the buttons; tags, labels and listeners stay until addPopItem sets them again.
	 */
	public void removeAllItem() {
		mCopyAll.setVisibility(View.GONE);
		mCopySelected.setVisibility(View.GONE);
		mCut.setVisibility(View.GONE);
		mPaste.setVisibility(View.GONE);
		mSelect.setVisibility(View.GONE);
		mPasteAndGo.setVisibility(View.GONE);
		mTranslate.setVisibility(View.GONE);
	}

	public void showPopupWindow(int x, int y) {
		// Requires an Activity context, since it is cast without a check; x and y are offsets from
		// the top left of the decor view, and a showing popup is dismissed first so the new
		// position takes effect.
		if (((Activity) mContext).isFinishing()) {
			return;
		}
		if (isShowing()) {
			dismiss();
		}
		
		setAnimationStyle(R.style.popwindow_anim_style_left);
		showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, x, y);
	}

	public void showPopupWindow(View clickView, int xOffset, boolean bDetach) {
		if (mContext instanceof Activity) {
			if (((Activity) mContext).isFinishing()) {
				return;
			}
		}
		if (isShowing()) {
			dismiss();
		}
		try {
			int[] popXY = calculatePopWindowPos(clickView, getContentView());
			int[] xy = new int[2];
			clickView.getLocationOnScreen(xy);
			// A negative xOffset aligns the popup with the clicked view's left edge on screen,
			// e.g. a view at screen x 120 gives x 120.
			if (xOffset<0) {
				xOffset = xy[0];
			}
			int topOffset=0;
			// bDetach pushes the popup a further 34 dp below the computed y.
			if (bDetach) {
				topOffset = DensityUtil.dip2px(mContext, 34);
			}
			showAtLocation(clickView, Gravity.START | Gravity.TOP, xOffset, popXY[1]+topOffset);
		} catch (Exception ex) {
			BLog.e("CustomPopupWindow", "pop显示位置异常："+ex.getMessage());
			showAsDropDown(clickView, 0, 0);
		}
	}

	/**
	 * y sits just below clickView if the popup fits under it on screen, else just above it; x
	 * right-aligns the popup to the screen. Example: screen height 1920, view top 1700, view
	 * height 100, popup height 300 gives 1920-1700-100=120, which is under 300, so y = 1700-300 =
	 * 1400.
	 */
	private static int[] calculatePopWindowPos(final View clickView, final View contentView) {
		final int windowPos[] = new int[2];
		final int clickXY[] = new int[2];
		clickView.getLocationOnScreen(clickXY);
		final int windowWidth;
		final int windowHeight;
		final int clickViewHeight = clickView.getHeight();
		final int screenHeight = DensityUtil.getScreenHeight(clickView.getContext());
		final int screenWidth = DensityUtil.getScreenWidth(clickView.getContext());
		/**
		 * 如果设置了contentView.getMeasuredWidth();
		 * 则返回的尺寸为0.如果要获取contentView的宽或高 必须主动设定尺寸
		 */
		contentView.measure(0, 0);
		// measure(0, 0) passes UNSPECIFIED specs, so these hold the content's unconstrained size.
		windowHeight = contentView.getMeasuredHeight();
		windowWidth = contentView.getMeasuredWidth();
	
		boolean isNeedShowUp = (screenHeight - clickXY[1] - clickViewHeight < windowHeight);
	
		if (isNeedShowUp) {
			windowPos[0] = screenWidth - windowWidth;
			windowPos[1] = clickXY[1] - windowHeight;
		} else {
			windowPos[0] = screenWidth - windowWidth;
			windowPos[1] = clickXY[1] + clickViewHeight;
		}
		return windowPos;
	}

	/**
	 * Both show paths restyle first; the three-argument showAsDropDown used as the fallback
	 * reaches the four-argument override below through the framework.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		onThemeChanged(false);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		onThemeChanged(false);
		super.showAsDropDown(anchor, xoff, yoff, gravity);
	}

	public void onThemeChanged(boolean nightModel) {
		int textColor = mContext.getResources().getColor(R.color.g1_d);
		mCopyAll.setTextColor(textColor);
		mCopySelected.setTextColor(textColor);
		mCut.setTextColor(textColor);
		mPaste.setTextColor(textColor);
		mSelect.setTextColor(textColor);
		mPasteAndGo.setTextColor(textColor);
		mTranslate.setTextColor(textColor);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.collect_menubg_shadow_day));
		mCopyAll.setBackgroundResource(R.drawable.common_item_press_bg_d);
		mCopySelected.setBackgroundResource(R.drawable.common_item_press_bg_d);
		mCut.setBackgroundResource(R.drawable.common_item_press_bg_d);
		mPaste.setBackgroundResource(R.drawable.common_item_press_bg_d);
		mSelect.setBackgroundResource(R.drawable.common_item_press_bg_d);
		mPasteAndGo.setBackgroundResource(R.drawable.common_item_press_bg_d);
		mTranslate.setBackgroundResource(R.drawable.common_item_press_bg_d);
	}

	public void setOnItemSelectListener(OnPopItemSelectListener mOnItemSelectListener) {
		mItemSelectListener = mOnItemSelectListener;
	}

	@Override
	public void onClick(View v) {
		if (mItemSelectListener != null) {
			// Only buttons configured by addPopItem get this listener, so the tag is always the
			// boxed int it stored.
			mItemSelectListener.onPopItemSelected((Integer) v.getTag(), mTag);
		}
		// Dismissal is posted so it runs after the listener and the current click dispatch have
		// finished.
		getContentView().post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}
}
