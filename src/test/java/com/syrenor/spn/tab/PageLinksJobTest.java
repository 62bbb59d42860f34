/*
 * Exercises how the page's view client and web view handle links. Links to schemes of other apps
 * ask first in a popup, and a magnet link becomes a torrent row without starting any activity. A
 * download callback becomes a download row, and a long press on a link opens a menu to copy it or
 * open it in a new tab. Rows written off the main thread are polled with await.
 */
package com.syrenor.spn.tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView.HitTestResult;
import android.widget.ListView;

import browser.privatebrowser.webbrowser.videodownloader.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.DownloadItemDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridevex.libretorrent.core.model.data.entity.Torrent;
import org.pridevex.libretorrent.core.storage.AppDatabase;
import org.pridevex.libretorrent.core.storage.dao.TorrentDao;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PageLinksJobTest extends PageJobBase {

    void installAppFor(String scheme) {
        // A made-up app whose VIEW filter, with the DEFAULT and BROWSABLE categories, takes the
        // given scheme, so the package manager resolves links of that scheme to it.
        ComponentName app = new ComponentName("com.other." + scheme, "com.other.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void linksToOtherAppsAskBeforeLeaving() {
        installAppFor("zxing");
        installAppFor("tel");
        // Returning true means the web view does not load the intent URI itself.
        assertTrue(client().shouldOverrideUrlLoading(page, "intent://scan/#Intent;scheme=zxing;end"));
        inPopup(R.id.positive_tv).performClick();
        idle();
        // The intent URI becomes a plain link: the scheme comes from the fragment's scheme entry,
        // and host and path come from the part before it.
        assertEquals("zxing://scan/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client().shouldOverrideUrlLoading(page, "tel:5551234"));
        idle();
        inPopup(R.id.positive_tv).performClick();
        assertEquals("tel:5551234", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void magnetLinkIsHandedToTheTorrentEntry() throws Exception {
        assertTrue(client().shouldOverrideUrlLoading(page, "magnet:?xt=urn:btih:0123456789ABCDEF0123456789ABCDEF01234567&dn=Film"));
        // No activity is started for the magnet link; it goes to the torrent store instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TorrentDao dao = AppDatabase.getInstance(activity).torrentDao();
        Torrent[] row = new Torrent[1];
        // The magnet carries the hash in upper case, but the row is looked up by its lower-case
        // form. Each poll runs the lookup on a fresh worker thread and counts 1 once the row
        // exists.
        assertEquals(1, await(() -> (row[0] = Executors.newSingleThreadExecutor().submit(() ->
                dao.getTorrentById("0123456789abcdef0123456789abcdef01234567")).get()) == null ? 0L : 1L, 1));
        // AgencyUtilsTest counts the browser's torrents in the same database
        Executors.newSingleThreadExecutor().submit(() -> dao.delete(row[0])).get();
    }

    @Test
    public void pageDownloadBecomesADownloadRow() throws Exception {
        // Grants storage permission and registers a root filesystem with nonzero block counts on
        // the StatFs shadow before the download starts.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // The file name comes from the Content-Disposition header; 4096 is the content length.
        shadowOf(page).getDownloadListener().onDownloadStart("http://127.0.0.1:9/files/report.pdf", "UA",
                "attachment; filename=\"report.pdf\"", "application/pdf", 4096);
        // Exactly one download row titled report.pdf must appear.
        assertEquals(1, await(() -> DaoUtils.INSTANCE.getDownloadSession().getDownloadItemDataDao().queryBuilder()
                .where(DownloadItemDataDao.Properties.INSTANCE.getTitle().eq("report.pdf")).count(), 1));
    }

    @Test
    public void longPressOnALinkCopiesItAndOpensItInANewTab() {
        String link = "https://example.com/next";
        // The web view reports the long-pressed spot as an anchor pointing at the link.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.SRC_ANCHOR_TYPE, link));
        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        ListView items = (ListView) inPopup(R.id.list_content);
        // Item 1 of the popup list copies the link.
        items.getAdapter().getView(1, null, items).performClick();
        idle();
        assertEquals(link, clipboard());
        int tabs = TabController.INSTANCE.getTabCount();
        // A second long press opens a new list, whose item 0 opens the link in a new tab.
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        items = (ListView) inPopup(R.id.list_content);
        items.getAdapter().getView(0, null, items).performClick();
        idle();
        // The tab count grows by one and the new tab becomes current with the link.
        assertEquals(tabs + 1, TabController.INSTANCE.getTabCount());
        assertEquals(link, TabController.INSTANCE.getCurTabUrl());
    }
}
