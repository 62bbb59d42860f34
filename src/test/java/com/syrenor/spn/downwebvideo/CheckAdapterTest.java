/*
 * Checks CheckAdapter's size probes against a local HttpServer whose paths answer with
 * fixed-length bodies, a 304 with a Location, or a 404. Each test binds view holders by hand into
 * a FrameLayout and idles the main looper once. It then reads the size text, the bean's size field
 * and the check callback, recorded as "position checked" strings. The cases are a video whose
 * separate audio track is summed into one size, a failed row that cannot be checked, a checked row
 * that fails and gives up its check, a followed redirect, and a list shortened while a probe is
 * pending.
 */
package com.syrenor.spn.downwebvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import browser.privatebrowser.webbrowser.videodownloader.R;

@RunWith(RobolectricTestRunner.class)
public class CheckAdapterTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Loopback on port 0, so the system picks a free port; base is built from it after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/video.mp4", exchange -> {
            // The length given matches the bytes written, so the client sees a fixed
            // Content-Length of 10240.
            exchange.sendResponseHeaders(200, 10240);
            exchange.getResponseBody().write(new byte[10240]);
            exchange.close();
        });
        server.createContext("/audio.m4a", exchange -> {
            exchange.sendResponseHeaders(200, 2048);
            exchange.getResponseBody().write(new byte[2048]);
            exchange.close();
        });
        server.createContext("/moved", exchange -> { // a 304 with a Location is followed by the adapter's own request
            // base is read when a request arrives, after startServer has set it.
            exchange.getResponseHeaders().add("Location", base + "/video.mp4");
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
        });
        server.createContext("/gone", exchange -> {
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static DownCheckBean bean(String url, String audioUrl, String resolution) {
        DownCheckBean bean = new DownCheckBean();
        bean.downloadurl = url;
        bean.downloadaudiourl = audioUrl;
        bean.resolution = resolution;
        // Every bean is mp4; only the urls and resolution differ between rows.
        bean.format = "mp4";
        return bean;
    }

    @Test
    public void sizesAreProbedAndAFailedVariantCannotBeChosen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        List<DownCheckBean> beans = new ArrayList<>();
        beans.add(bean(base + "/video.mp4", base + "/audio.m4a", "720p"));
        beans.add(bean(base + "/gone", null, "1080p"));
        List<String> checks = new ArrayList<>();
        CheckAdapter adapter = new CheckAdapter(activity, beans,
                (item, isChecked, position) -> checks.add(position + " " + isChecked), 0);

        CheckAdapter.ViewHolder video = adapter.onCreateViewHolder(parent, 0);
        parent.addView(video.itemView);
        adapter.onBindViewHolder(video, 0);
        CheckAdapter.ViewHolder gone = adapter.onCreateViewHolder(parent, 0);
        parent.addView(gone.itemView);
        adapter.onBindViewHolder(gone, 1);
        // This single idle is all the time the test gives the probes before reading results.
        shadowOf(Looper.getMainLooper()).idle();

        // Video and its separate audio track are shown as one size: 10240 + 2048 bytes.
        assertEquals("12K", video.item_size.getText().toString());
        // 12288 bytes shown as "12K", 12288 / 1024 = 12.
        assertEquals(12288, beans.get(0).size);
        assertEquals(activity.getString(R.string.res_error), gone.item_size.getText().toString());

        // The failed row is clicked first; its checkbox stays off and it adds no callback, so the
        // list holds only the video row's entry.
        gone.itemView.findViewById(R.id.item_layout).performClick();
        video.itemView.findViewById(R.id.item_layout).performClick();
        assertFalse(((CheckBox) gone.itemView.findViewById(R.id.item_checked)).isChecked());
        assertEquals("[0 true]", checks.toString());
    }

    @Test
    public void aRedirectedSizeIsShownAndAFailingCheckedRowGivesUpItsSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        List<DownCheckBean> beans = new ArrayList<>();
        beans.add(bean(base + "/gone", null, "1080p"));
        beans.add(bean(base + "/moved", null, "720p"));
        // Checked before binding, so the failure must clear an existing selection.
        beans.get(0).checked = true;
        List<String> checks = new ArrayList<>();
        CheckAdapter adapter = new CheckAdapter(activity, beans,
                (item, isChecked, position) -> checks.add(position + " " + isChecked), 0);

        CheckAdapter.ViewHolder gone = adapter.onCreateViewHolder(parent, 0);
        parent.addView(gone.itemView);
        adapter.onBindViewHolder(gone, 0);
        CheckAdapter.ViewHolder moved = adapter.onCreateViewHolder(parent, 0);
        parent.addView(moved.itemView);
        adapter.onBindViewHolder(moved, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The failed row reports itself unchecked through the callback.
        assertEquals("[0 false]", checks.toString());
        assertFalse(((CheckBox) gone.itemView.findViewById(R.id.item_checked)).isChecked());
        assertEquals(activity.getResources().getColor(com.syrenor.videoplayer.R.color.transparent_black_87), ((TextView) gone.itemView.findViewById(R.id.item_resolution)).getCurrentTextColor());
        // /moved leads to the 10240-byte video, shown as 10240 / 1024 = 10K.
        assertEquals("10K", moved.item_size.getText().toString());
    }

    @Test
    public void aListShortenedWhileASizeIsPendingKeepsItsRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        List<DownCheckBean> beans = new ArrayList<>();
        beans.add(bean(base + "/video.mp4", null, "360p"));
        beans.add(bean(base + "/gone", null, "720p"));
        CheckAdapter adapter = new CheckAdapter(activity, beans, (item, isChecked, position) -> { }, 0);

        CheckAdapter.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        parent.addView(second.itemView);
        // Only row 1 is bound, so only its probe starts.
        adapter.onBindViewHolder(second, 1);
        // The adapter gets a new list holding only the first bean; the copy keeps it from sharing
        // a subList view of beans, which still holds both.
        adapter.addData(new ArrayList<>(beans.subList(0, 1)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, beans.get(1).size); // the failure is kept on its own row, not read by position
        // Row 0 was never bound, so its size stays 0.
        assertEquals(0, beans.get(0).size);
    }
}
