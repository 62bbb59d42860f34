/*
 * Marks cursor controllers as listeners for the view tree's touch-mode changes, adding no members.
 */
package com.syrenor.spn.locationbar.customedittext;

import android.view.ViewTreeObserver;

public interface CursorController extends ViewTreeObserver.OnTouchModeChangeListener {
}
