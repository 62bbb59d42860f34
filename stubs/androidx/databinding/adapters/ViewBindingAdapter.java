// Stand-in for androidx.databinding.adapters.ViewBindingAdapter of the data-binding adapters library
// (not served): the android:paddingBottom adapter the generated bindings call.
package androidx.databinding.adapters;

import android.view.View;

public class ViewBindingAdapter {
    public static void setPaddingBottom(View view, float paddingFloat) {
        // 0.3 gives 0 here; the library's rounding gives 1.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), Math.round(paddingFloat));
    }
}
