package com.download.ytb.home.saver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.StorageUtils;
import com.download.ytb.start.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The status saver lists the statuses of WhatsApp's folder and saves one into the download folder. */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverJobTest {

    @Test
    public void listsTheStatusesAndSavesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File statuses = new File(StorageUtils.getAppPath(app) + "/WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(statuses, "s1.jpg"))) {
            out.write(new byte[]{1, 2, 3});
        }
        File saved = new File(StatusSaverActivity.DEST_PATH + "s1.jpg");
        saved.getParentFile().mkdirs();

        StatusSaverActivity activity = Robolectric.buildActivity(StatusSaverActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.saver_rcy);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saver_status_list_layout).getVisibility());
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 900);
        grid.getChildAt(0).findViewById(R.id.saver_item_download_img).performClick();

        waitFor(() -> saved.length() == 3);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, done.call());
    }
}
