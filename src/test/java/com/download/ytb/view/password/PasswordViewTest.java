/*
 * Lays out and draws a PasswordView at 302 by 800 px, then taps its keyboard by row and column.
 * The taps press 1, 2, delete, 3, 4 and 5. After three remaining digits ("134") nothing is
 * reported. The fourth digit reports "1345" once to the listener and shows it in the edit field.
 */
package com.download.ytb.view.password;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.download.ytb.start.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordViewTest {

    @Test
    public void fourDigitsTypedOnTheKeyboardFinishThePin() {
        PasswordView view = new PasswordView(RuntimeEnvironment.getApplication(), null);
        List<String> finished = new ArrayList<>();
        view.setPassClickListener(finished::add);
        view.measure(View.MeasureSpec.makeMeasureSpec(302, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Layout gives the keyboard a real width, which tap uses to find column centres.
        view.layout(0, 0, 302, 800);
        view.draw(new Canvas(Bitmap.createBitmap(302, 800, Bitmap.Config.ARGB_8888)));
        View keyBoard = view.findViewById(R.id.password_key_board);

        // keys 1 2 3 / 4 5 6 / 7 8 9 / - 0 delete, 56 px rows
        tap(keyBoard, 0, 0);
        tap(keyBoard, 0, 1);
        tap(keyBoard, 3, 2);
        tap(keyBoard, 0, 2);
        tap(keyBoard, 1, 0);
        // At "134" the PIN is not complete, so the listener has not been called yet.
        assertEquals(0, finished.size());
        tap(keyBoard, 1, 1);

        assertEquals("[1345]", finished.toString());
        assertEquals("1345", ((TextView) view.findViewById(R.id.password_key_edit)).getText().toString());
    }

    /**
     * The x value is the centre of column c when the width is split into three equal columns. The
     * y value is 57 px per row plus 29, e.g. row 3 is at 200. Each tap sends a down event followed
     * by an up event.
     */
    private static void tap(View keyBoard, int row, int column) {
        float x = keyBoard.getWidth() * (2 * column + 1) / 6f;
        float y = 57 * row + 29;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            keyBoard.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
