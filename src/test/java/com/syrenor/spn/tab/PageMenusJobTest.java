package com.syrenor.spn.tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.widget.CheckBox;

import browser.privatebrowser.webbrowser.videodownloader.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.dao.gen.DownloadItemDataDao;
import com.syrenor.spn.MainActivity;
import com.syrenor.spn.activity.SpnClearTraceActivity;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PageMenusJobTest {
    MainActivity activity;
    CustomWebView page;

    /** The web engine's part of saving a page: it writes the archive and answers with its name. */
    @Implements(android.webkit.WebView.class)
    public static class ArchivingWebView extends ShadowWebView {
        @Implementation
        protected void saveWebArchive(String name, boolean autoname, ValueCallback<String> callback) throws Exception {
            try (FileWriter out = new FileWriter(name)) {
                out.write("MIME-Version: 1.0");
            }
            callback.onReceiveValue(name);
        }
    }

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabController.INSTANCE.loadUrl("https://example.com/article", true);
        idle();
        page = ((WebNode) TabController.INSTANCE.getCurrentTab(false).getCurNode()).getWebView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long await(Callable<Long> count, long until) throws Exception {
        long n = count.call();
        for (int i = 0; i < 100 && n != until; i++, Thread.sleep(50)) {
            idle();
            n = count.call();
        }
        return n;
    }

    void selectAndClick(int item) {
        page.getWebViewExtension().selectText("pangolin", new Rect(0, 0, 100, 20));
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle();
    }

    @Test
    public void selectedTextIsCopiedAndSearched() {
        selectAndClick(R.id.url_menu_item_copy_selected);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pangolin", clip.getPrimaryClip().getItemAt(0).getText().toString());
        selectAndClick(R.id.url_menu_item_cut);
        assertTrue(TabController.INSTANCE.getCurTabUrl().contains("pangolin"));
    }

    @Test
    @Config(shadows = ArchivingWebView.class)
    public void savedPageIsAFinishedDownload() throws Exception {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        selectAndClick(R.id.url_menu_item_select);
        DownloadItemDataDao dao = DaoUtils.INSTANCE.getDownloadSession().getDownloadItemDataDao();
        assertEquals(1, await(() -> (long) dao.queryBuilder().list().size(), 1));
        DownloadItemData saved = dao.queryBuilder().unique();
        assertEquals("text/mhtml", saved.getMimeType());
        assertEquals(DownloadItemData.Status.Succeeded.INSTANCE, saved.getStatus());
        assertTrue(new File(saved.getFileAbsName()).length() > 0);
    }

    @Test
    public void clearTracesRemovesWhatIsTicked() throws Exception {
        TabController.INSTANCE.goSearch("pangolin");
        CookieManager.getInstance().setCookie("https://example.com", "id=1");
        assertEquals(1, await(() -> DaoUtils.INSTANCE.getSpnSession().getSearchWordModelDao().queryBuilder().count(), 1));
        assertTrue(DaoUtils.INSTANCE.getSpnSession().getHistoryModelDao().queryBuilder().count() > 0);
        SpnClearTraceActivity clear = Robolectric.buildActivity(SpnClearTraceActivity.class).setup().get();
        ((CheckBox) clear.findViewById(R.id.clear_trace_input)).setChecked(false);
        clear.findViewById(R.id.clear_trace_confirm).performClick();
        assertEquals(0, await(() -> DaoUtils.INSTANCE.getSpnSession().getHistoryModelDao().queryBuilder().count(), 0));
        assertNull(CookieManager.getInstance().getCookie("https://example.com"));
        assertEquals(1, DaoUtils.INSTANCE.getSpnSession().getSearchWordModelDao().queryBuilder().count());
    }
}
