/*
 * Measures a VideoCutView 1000 px wide showing a 20 s strip with 5 s to 15 s selected, then drags
 * the left handle right and records each listener call in order. At 50 px per second the left
 * handle sits at 250 px and the right one at 750 px. Moving the left handle by 100 px puts it at
 * 350 px. The next move to 550 px would leave 200 px, which is 4 s, below the 5 s minimum. The
 * view reports that and keeps the left handle at 350 px.
 */
package com.download.ytb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCutViewTest {

    @Test
    public void leftHandleDragsUntilTheSelectionWouldFallBelowTheMinimum() {
        VideoCutView view = new VideoCutView(RuntimeEnvironment.getApplication(), null);
        List<String> calls = new ArrayList<>();
        // A one-slot array lets the anonymous listener store the last drag kind where the test can
        // read it afterwards.
        VideoCutView.DragEnum[] lastDrag = new VideoCutView.DragEnum[1];
        // 20 s strip, 5 s to 15 s selected, at least 5 s
        view.setData(0, 20000, 5000, 15000, 20f, 5f, 20f, new VideoCutView.DragInf() {
            @Override
            public void onDragChangeListener(float totalWidth, float left, float right, VideoCutView.DragEnum dragEnum) {
                calls.add("change " + (int) left + "-" + (int) right);
                lastDrag[0] = dragEnum;
            }

            @Override
            public void onDragLessThanMinTListener() {
                calls.add("less than min");
            }

            @Override
            public void onDragMoreThanMaxTListener() {
                calls.add("more than max");
            }

            @Override
            public void onStartTrackingTouch() {
                calls.add("start");
            }

            @Override
            public void onStopTrackingTouch() {
                calls.add("stop");
            }
        });
        // Only the width is fixed. Handle positions scale with it, e.g. 5000 ms of 20000 ms at
        // 1000 px gives 250 px.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(250f, view.getDragLeftPos(), 0f);

        // 252 is 2 px right of the left handle, so the touch grabs that handle.
        touch(view, MotionEvent.ACTION_DOWN, 252);
        touch(view, MotionEvent.ACTION_MOVE, 352);
        // The handle would reach 550 and the gap to 750 would be 200 px (4 s); this move is
        // refused.
        touch(view, MotionEvent.ACTION_MOVE, 552);
        touch(view, MotionEvent.ACTION_UP, 552);

        assertSame(VideoCutView.DragEnum.DRAG_LEFT, lastDrag[0]);
        assertEquals(350f, view.getDragLeftPos(), 0f);
        // The refused move still sends a change event, carrying the unchanged 350-750, right after
        // the minimum warning.
        assertEquals("[start, change 350-750, less than min, change 350-750, stop]", calls.toString());
    }

    private static void touch(View view, int action, float x) {
        // Both times are 0 and y is 10; only the action and x vary between calls.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
