/*
 * Shows and hides the soft keyboard through the InputMethodManager service, and guesses from
 * window geometry whether it is visible. It also clears references the manager keeps to views of a
 * given context. Show and hide return quietly on null arguments and print any exception instead of
 * throwing it.
 */
package com.syrenor.base.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodManagerUtil {

	/**
	 * Display Keyboard
	 */
	public static void showSoftInput(Context context, View editText) {
		if (context == null || editText == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// Flag 0 asks for the keyboard without forcing it.
				imm.showSoftInput(editText, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showKeyboard(View view) {
		showSoftInput(view.getContext(), view);
	}

    public static void hideKeyboard(View view) {
        InputMethodManagerUtil.hideSoftKeyboard(view.getContext(), view);
    }

	/**
	 * Hide Keyboard
	 */
	public static void hideSoftKeyboard(Context context, View inputView) {
		if (context == null || inputView == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding is requested only when the manager reports itself active. HIDE_NOT_ALWAYS
			// leaves open a keyboard the user showed explicitly.
			boolean isOpen = imm != null && imm.isActive();
			if (isOpen) {
				imm.hideSoftInputFromWindow(inputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether the keyboard is displayed
	 */
	public static boolean isKeyboardShown(View rootView) {
		View rView = rootView.getRootView();
		if (rView == null) {
			return false;
		}
		final int softKeyboardHeight = 100;
		Rect r = new Rect();
		rView.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = rView.getResources().getDisplayMetrics();
		// The gap between the root view's bottom and the bottom of the visible frame counts as the
		// keyboard when it exceeds 100 dp; at density 3 that means more than 300 px.
		int heightDiff = rView.getBottom() - r.bottom;
		boolean isKeyboardShown = heightDiff > softKeyboardHeight * dm.density;
		return isKeyboardShown;
	}

	/** Clears the InputMethodManager's view references that still point into the given context,
	 *  to fix memory leaks.
	 * */
	public static void fixInputMethodMemoryLeak(Context context) {
		if (context == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm == null) {
			return;
		}

		// Reads three private fields of the manager by reflection. If a field is absent on this
		// platform, the exception is printed and the loop moves on to the next name.
		String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
		Field f = null;
		Object obj_get = null;
		for (int i = 0; i < arr.length; i++) {
			String param = arr[i];
			try {
				f = imm.getClass().getDeclaredField(param);
				if (f.isAccessible() == false) {
					f.setAccessible(true);
				}
				obj_get = f.get(imm);
				if (obj_get != null && obj_get instanceof View) {
					Context v_context = ((View) obj_get).getContext();
					// Unwraps the view's context through getBaseContext until it matches the given
					// context or is no longer a ContextWrapper.
					while (v_context != context && v_context instanceof ContextWrapper) { // unwrap via getBaseContext until the given context is reached
						v_context = ((ContextWrapper) v_context).getBaseContext();
					}
					if (v_context == context) { // if the views associated with the activity, the variable null
						f.set(imm, null);
					} else {
						// A view that belongs to another context ends the loop, so the remaining
						// fields are left unchecked.
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
