/*
 * Drives the popup shown for selected page text, and the clear-trace screen. Selected text is
 * copied or searched. Pages served by a local HTTP server are saved as finished text/mhtml
 * downloads whose files hold the served bytes. Clearing traces empties history and cookies but
 * keeps search words when their box is unticked.
 */
package com.syrenor.spn.tab;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.webkit.CookieManager;
import android.widget.CheckBox;

import browser.privatebrowser.webbrowser.videodownloader.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.dao.gen.SearchWordModelDao;
import com.syrenor.dao.gen.DownloadItemDataDao;
import com.syrenor.spn.activity.SpnClearTraceActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.Callable;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PageMenusJobTest extends PageJobBase {

    void selectAndClick(int item) {
        // Selecting a word within a fixed rect shows the text menu as the latest popup, and the
        // item is read from that popup.
        page.getWebViewExtension().selectText("pangolin", new Rect(0, 0, 100, 20));
        inPopup(item).performClick();
        idle();
    }

    @Test
    public void selectedTextIsCopiedAndSearched() {
        selectAndClick(R.id.url_menu_item_copy_selected);
        assertEquals("pangolin", clipboard());
        // The item with id url_menu_item_cut starts a search, so the current URL then carries the
        // word.
        selectAndClick(R.id.url_menu_item_cut);
        assertTrue(TabController.INSTANCE.getCurTabUrl().contains("pangolin"));
    }

    @Test
    public void savedPagesAreFinishedDownloadsOfTheirBytes() throws Exception {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // Port 0 lets the system pick a free port, which is read back into base below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Each response echoes the request path: /one gives <html>/one</html>, 17 bytes.
            byte[] body = ("<html>" + ex.getRequestURI().getPath() + "</html>").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        DownloadItemDataDao dao = DaoUtils.INSTANCE.getDownloadSession().getDownloadItemDataDao();
        try {
            for (String path : new String[]{"/one", "/two"}) {
                TabController.INSTANCE.loadUrl(base + path, false);
                idle();
                page = ((WebNode) TabController.INSTANCE.getCurrentTab(false).getCurNode()).getWebView();
                // url_menu_item_select saves the page now open as a download.
                selectAndClick(R.id.url_menu_item_select);
            }
            // Waits until both saves appear as text/mhtml rows; other rows in the shared session
            // are skipped.
            assertEquals(2, await(() -> dao.queryBuilder().list().stream()
                    .filter(row -> "text/mhtml".equals(row.getMimeType())).count(), 2));
        } finally {
            server.stop(0);
        }
        for (DownloadItemData saved : dao.queryBuilder().list()) {
            if (!"text/mhtml".equals(saved.getMimeType())) continue;
            // Cutting base off the stored URL gives back the path, so the expected body can be
            // rebuilt.
            String html = "<html>" + saved.getUrl().substring(base.length()) + "</html>";
            assertEquals(DownloadItemData.Status.Succeeded.INSTANCE, saved.getStatus());
            // Total bytes must equal the body length, 17 for either /one or /two.
            assertEquals(html.length(), saved.getTotalBytes());
            assertEquals(html, new String(Files.readAllBytes(new File(saved.getFileAbsName()).toPath())));
        }
    }

    @Test
    public void clearTracesRemovesWhatIsTicked() throws Exception {
        // the session is the process's own: earlier tests in this JVM may have left search words
        Callable<Long> words = () -> DaoUtils.INSTANCE.getSpnSession().getSearchWordModelDao().queryBuilder()
                .where(SearchWordModelDao.Properties.INSTANCE.getTitle().eq("pangolin")).count();
        // A search both records the word and adds history.
        TabController.INSTANCE.goSearch("pangolin");
        CookieManager.getInstance().setCookie(URL, "id=1");
        assertEquals(1, await(words, 1));
        assertTrue(DaoUtils.INSTANCE.getSpnSession().getHistoryModelDao().queryBuilder().count() > 0);
        SpnClearTraceActivity clear = Robolectric.buildActivity(SpnClearTraceActivity.class).setup().get();
        ((CheckBox) clear.findViewById(R.id.clear_trace_input)).setChecked(false);
        clear.findViewById(R.id.clear_trace_confirm).performClick();
        assertEquals(0, await(() -> DaoUtils.INSTANCE.getSpnSession().getHistoryModelDao().queryBuilder().count(), 0));
        // Cookies are cleared along with history.
        assertNull(CookieManager.getInstance().getCookie(URL));
        // The search word survives as a single row.
        assertEquals(1L, (long) words.call());
    }
}
