/*
 * An edit text that shows a tinted clear icon at its right edge while it has focus and holds text,
 * and empties itself when that icon is tapped. The view registers itself as its own touch and
 * focus listener and as the receiver of text changes. The public listener setters and
 * setTextWatcher only store an outside listener. Each callback does the view's own work first and
 * then forwards to that listener, so callers cannot displace the icon logic.
 */
package com.download.ytb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.common.unit.util.ScreenUtils;
import com.download.ytb.start.YtbApplication;

public class ClearableEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Lets one outside object receive the text callbacks that the view forwards; it is set through
     * setTextWatcher.
     */
    public interface MTextWatcher {

        void onTextChanged(CharSequence s, int start, int before, int count);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void afterTextChanged(Editable s);
    }

    /**
     * Shared by setClearIconVisible, which toggles its visibility flag, and onTouch, which reads
     * that flag to decide whether a touch near the right edge is a clear tap.
     */
    private Drawable mClearTextIcon;
    /**
     * Outside listeners are kept here because the view itself stays registered with the framework;
     * each is called after the view's own handling.
     */
    private OnFocusChangeListener mOnFocusChangeListener;
    private OnTouchListener mOnTouchListener;
    private MTextWatcher mTextWatcher;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The icon is sized 20dp square and tinted with the hint colour. Touch and focus listeners
     * are registered on the view itself, and text changes are routed to it, so that outside
     * listeners are chained rather than replacing them.
     */
    private void init(Context context) {
        int iconWidth = ScreenUtils.dipConvertPx(YtbApplication.getContext(), 20.0F);
        Drawable tintIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.search_delete));
        DrawableCompat.setTint(tintIcon, this.getCurrentHintTextColor());
        mClearTextIcon = tintIcon;
        mClearTextIcon.setBounds(0, 0, iconWidth, iconWidth);
        // Starts hidden until focus and text call for it; the call also applies the fixed padding
        // that setClearIconVisible sets.
        setClearIconVisible(false);
        // The super setters are used because the overrides below only store outside listeners and
        // would never register the view itself.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        // onTextChanged already arrives through the TextView hook, so the watcher only forwards
        // the other two callbacks.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ClearableEditText.this.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ClearableEditText.this.afterTextChanged(s);
            }
        });
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mOnTouchListener = l;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the icon only if text is already present; losing focus always hides
        // it, so an unfocused field never shows it.
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int x = (int) event.getX();
        // The hit zone is measured from the right edge: with a 400px wide view, 12px right padding
        // and a 40px intrinsic icon width, any x above 348 counts.
        if (mClearTextIcon.isVisible() && x > getWidth() - getPaddingRight() - mClearTextIcon.getIntrinsicWidth()) {
            // Every event in the zone is consumed, including the down event, so the up event also
            // arrives here. The text is cleared only on up, and any error message is removed with
            // it.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText("");
            }
            return true;
        }
        // Outside the zone the outside listener decides; with none set the result is false, so
        // normal editing touch handling still runs.
        return mOnTouchListener != null && mOnTouchListener.onTouch(v, event);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
        if (mTextWatcher != null) {
            mTextWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mTextWatcher != null) {
            mTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mTextWatcher != null) {
            mTextWatcher.afterTextChanged(s);
        }
    }

    private void setClearIconVisible(boolean visible) {
        // The visibility flag is set as well as the compound drawable because onTouch tests the
        // flag, not whether a drawable is attached.
        mClearTextIcon.setVisible(visible, false);
        setCompoundDrawables(null, null, visible ? mClearTextIcon : null, null);
        int px = ScreenUtils.dipConvertPx(YtbApplication.getContext(), 6.0F);
        // Padding is reset on every call to 12dp left and 6dp right, with zero top and bottom,
        // whatever padding the layout declared.
        setPadding(2 * px, 0, px, 0);
    }

    /**
     * Replaces any earlier watcher; passing null stops forwarding.
     */
    public void setTextWatcher(MTextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }

    public MTextWatcher getTextWatcher() {
        return mTextWatcher;
    }

}
