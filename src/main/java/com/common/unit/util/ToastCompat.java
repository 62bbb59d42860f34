package com.common.unit.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast with a custom view; built on the application context so it outlives the caller.
 */
public class ToastCompat extends Toast {

    public ToastCompat(Context context) {
        // The application context keeps the toast from holding on to the calling activity.
        super(context.getApplicationContext());
    }
}
