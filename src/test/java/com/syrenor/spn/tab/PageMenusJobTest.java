package com.syrenor.spn.tab;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.CheckBox;

import browser.privatebrowser.webbrowser.videodownloader.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.dao.gen.DownloadItemDataDao;
import com.syrenor.spn.activity.SpnClearTraceActivity;

import java.io.File;
import java.io.FileWriter;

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
public class PageMenusJobTest extends PageJobBase {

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

    void selectAndClick(int item) {
        page.getWebViewExtension().selectText("pangolin", new Rect(0, 0, 100, 20));
        inPopup(item).performClick();
        idle();
    }

    @Test
    public void selectedTextIsCopiedAndSearched() {
        selectAndClick(R.id.url_menu_item_copy_selected);
        assertEquals("pangolin", clipboard());
        selectAndClick(R.id.url_menu_item_cut);
        assertTrue(TabController.INSTANCE.getCurTabUrl().contains("pangolin"));
    }

    @Test
    @Config(shadows = ArchivingWebView.class)
    public void savedPageIsAFinishedDownload() throws Exception {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        selectAndClick(R.id.url_menu_item_select);
        DownloadItemDataDao dao = DaoUtils.INSTANCE.getDownloadSession().getDownloadItemDataDao();
        DownloadItemData saved = null;
        for (int i = 0; i < 100 && saved == null; i++, Thread.sleep(50)) {
            idle();
            for (DownloadItemData row : dao.queryBuilder().list()) {
                saved = "text/mhtml".equals(row.getMimeType()) ? row : saved;
            }
        }
        assertEquals(DownloadItemData.Status.Succeeded.INSTANCE, saved.getStatus());
        assertTrue(new File(saved.getFileAbsName()).length() > 0);
    }

    @Test
    public void clearTracesRemovesWhatIsTicked() throws Exception {
        TabController.INSTANCE.goSearch("pangolin");
        CookieManager.getInstance().setCookie(URL, "id=1");
        assertEquals(1, await(() -> DaoUtils.INSTANCE.getSpnSession().getSearchWordModelDao().queryBuilder().count(), 1));
        assertTrue(DaoUtils.INSTANCE.getSpnSession().getHistoryModelDao().queryBuilder().count() > 0);
        SpnClearTraceActivity clear = Robolectric.buildActivity(SpnClearTraceActivity.class).setup().get();
        ((CheckBox) clear.findViewById(R.id.clear_trace_input)).setChecked(false);
        clear.findViewById(R.id.clear_trace_confirm).performClick();
        assertEquals(0, await(() -> DaoUtils.INSTANCE.getSpnSession().getHistoryModelDao().queryBuilder().count(), 0));
        assertNull(CookieManager.getInstance().getCookie(URL));
        assertEquals(1, DaoUtils.INSTANCE.getSpnSession().getSearchWordModelDao().queryBuilder().count());
    }
}
