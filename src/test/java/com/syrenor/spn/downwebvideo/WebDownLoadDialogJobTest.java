package com.syrenor.spn.downwebvideo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.start.R;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.activity.SpnAboutActivity;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.download.LocalFileServer;
import com.syravel.down.webdata.bean.WebDownInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebDownLoadDialogJobTest extends LocalFileServer {

    private DownCheckBean variant(String resolution, String format) {
        DownCheckBean bean = new DownCheckBean();
        bean.downloadurl = getUrl() + "?picker" + resolution;
        bean.resolution = resolution;
        bean.format = format;
        return bean;
    }

    @Test
    public void pickerListsTheVariantsOfADetectedVideoAndQueuesTheOneTickedOnItsBox() {
        getGate().countDown();
        WebDownInfo info = new WebDownInfo();
        info.title = "Clip";
        info.videos = new ArrayList<>(Arrays.asList(variant("720p", "mp4"), variant("360p", "mp4")));
        info.audios = new ArrayList<>(Arrays.asList(variant("128k", "m4a")));
        Bundle bundle = new Bundle();
        bundle.putString("web_down_key", "Youtube");
        bundle.putString("web_down_url", "https://m.youtube.com/watch?v=abc");
        bundle.putSerializable("web_down_bean", info);
        bundle.putString("down_from_key", "foryou");
        Activity a = Robolectric.buildActivity(SpnAboutActivity.class).setup().get();
        WebDownLoadDialog dialog = new WebDownLoadDialog(a);
        dialog.setBundleParm(bundle);
        dialog.show();
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.isShowing());
        assertEquals("Clip", ((TextView) dialog.findViewById(R.id.item_name)).getText().toString());
        RecyclerView videos = dialog.findViewById(R.id.video_rcy);
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.music_rcy)).getAdapter().getItemCount());
        // 360p is chosen first when there is one; its size is probed from the server.
        assertFalse(((CheckBox) videos.getChildAt(0).findViewById(R.id.item_checked)).isChecked());
        assertTrue(((CheckBox) videos.getChildAt(1).findViewById(R.id.item_checked)).isChecked());
        TextView size = videos.getChildAt(1).findViewById(R.id.item_size);
        waitFor(() -> size.getText().length() > 0 ? size : null);
        assertEquals("64K", size.getText().toString());

        // a finger on the 720p check box selects that variant instead
        View row = videos.getChildAt(0), box = row.findViewById(R.id.item_checked);
        float x = box.getLeft() + box.getWidth() / 2f, y = box.getTop() + box.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckBox) videos.getChildAt(0).findViewById(R.id.item_checked)).isChecked());
        assertFalse(((CheckBox) videos.getChildAt(1).findViewById(R.id.item_checked)).isChecked());

        dialog.findViewById(R.id.down_btn).performClick();
        DownloadItemData done = row(DownloadItemData.Status.Succeeded.INSTANCE, getUrl() + "?picker720p");
        assertFalse(dialog.isShowing());
        assertTrue(new File(done.getFileAbsName()).getName().startsWith("Clip_"));
        assertEquals(getBody().length, new File(done.getFileAbsName()).length());
        List<DownloadItemData> other = DownloadFileFacade.Companion.instance().queryDownloadedItems(getUrl() + "?picker360p");
        assertTrue(other == null || other.isEmpty());
    }
}
