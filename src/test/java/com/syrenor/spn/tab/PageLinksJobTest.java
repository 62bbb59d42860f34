package com.syrenor.spn.tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView.HitTestResult;
import android.widget.ListView;
import android.widget.PopupWindow;

import browser.privatebrowser.webbrowser.videodownloader.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.DownloadItemDataDao;
import com.syrenor.spn.MainActivity;
import com.tx.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridevex.libretorrent.core.storage.AppDatabase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PageLinksJobTest {
    MainActivity activity;
    CustomWebView page;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabController.INSTANCE.loadUrl("https://example.com/links", true);
        idle();
        page = ((WebNode) TabController.INSTANCE.getCurrentTab(false).getCurNode()).getWebView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean open(String url) {
        return ((WebViewClient) shadowOf(page).getWebViewClient()).shouldOverrideUrlLoading(page, url);
    }

    void installAppFor(String scheme) {
        ComponentName app = new ComponentName("com.other." + scheme, "com.other.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    PopupWindow popup() {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void linksToOtherAppsAskBeforeLeaving() {
        installAppFor("zxing");
        installAppFor("tel");
        assertTrue(open("intent://scan/#Intent;scheme=zxing;end"));
        popup().getContentView().findViewById(R.id.positive_tv).performClick();
        idle();
        assertEquals("zxing://scan/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(open("tel:5551234"));
        idle();
        popup().getContentView().findViewById(R.id.positive_tv).performClick();
        assertEquals("tel:5551234", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void magnetLinkIsHandedToTheTorrentEntry() throws Exception {
        installAppFor("magnet");
        assertTrue(open("magnet:?xt=urn:btih:D23FE1C06BBA254A9DC9F519B335AA7C1367A88B&dn=Film"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        Object row = null;
        for (int i = 0; i < 100 && row == null; i++, Thread.sleep(50)) {
            row = Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(activity).torrentDao()
                    .getTorrentById("d23fe1c06bba254a9dc9f519b335aa7c1367a88b")).get();
        }
        assertNotNull(row);
    }

    @Test
    public void pageDownloadBecomesADownloadRow() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        shadowOf(page).getDownloadListener().onDownloadStart("http://127.0.0.1:9/files/report.pdf", "UA",
                "attachment; filename=\"report.pdf\"", "application/pdf", 4096);
        long rows = 0;
        for (int i = 0; i < 100 && rows == 0; i++, Thread.sleep(50)) {
            idle();
            rows = DaoUtils.INSTANCE.getDownloadSession().getDownloadItemDataDao().queryBuilder()
                    .where(DownloadItemDataDao.Properties.INSTANCE.getTitle().eq("report.pdf")).count();
        }
        assertEquals(1, rows);
    }

    @Test
    public void longPressOnALinkCopiesItAndOpensItInANewTab() {
        String link = "https://example.com/next";
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.SRC_ANCHOR_TYPE, link));
        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        ListView items = popup().getContentView().findViewById(R.id.list_content);
        items.getAdapter().getView(1, null, items).performClick();
        idle();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        int tabs = TabController.INSTANCE.getTabCount();
        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        items = popup().getContentView().findViewById(R.id.list_content);
        items.getAdapter().getView(0, null, items).performClick();
        idle();
        assertEquals(tabs + 1, TabController.INSTANCE.getTabCount());
        assertEquals(link, TabController.INSTANCE.getCurTabUrl());
    }
}
