/*
 * Exercises the browser's search page through BrowserShellTestBase's helpers: searches go through
 * tabs, the page opens with tap and enter, and rows are found by their text. The tests cover
 * deleting one searched word from a long-click menu and clearing all of them from a dialog, and a
 * page reopened with search history off. They also cover a suggestion request whose proxy cannot
 * be reached, and an engine picked from the home bar's left icon setting the url of the next
 * search. The proxy test sets JVM-wide properties, which the @After method removes.
 */
package com.syrenor.spn.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrenor.spn.locationbar.SearchEngineManager;
import com.syrenor.spn.locationbar.UrlBarLayout;
import com.syrenor.spn.settings.MainPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class BrowserSearchPageJobTest extends BrowserShellTestBase {

    private static void choose(View popup, String item) {
        // The walk stops at the first view, the found one included, whose tag is set, and that
        // view is clicked instead of the text.
        View row = find(popup, item);
        while (row.getTag() == null) row = (View) row.getParent();
        row.performClick();
        idle();
    }

    private static View popup() {
        idle();
        // Idles first so a popup opened by the last click exists, then returns the content of the
        // most recent popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void searchPageListsDeletesAndClearsSearchedWords() throws Exception {
        start();
        tabs.goSearch("cats");
        tabs.goSearch("dogs");
        idle();
        tap(65536008);
        // The word list is the first child of the page's content layout.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) enter(null).getContentLayout()).getChildAt(0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(find(list, "dogs"));

        // Row 0 holds the latest word, since deleting it removes "dogs".
        list.getChildAt(0).performLongClick();
        choose(popup(), "Delete");
        assertEquals(2, list.getAdapter().getItemCount());
        assertNull(find(list, "dogs"));

        // Clicking row 1 after the delete opens a dialog whose Clear history action empties the
        // list.
        list.getChildAt(1).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Clear history").performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchPageReopenedWithHistoryTurnedOffShowsNoOldWords() throws Exception {
        start();
        tabs.goSearch("cats");
        idle();
        tap(65536008);
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) enter(null).getContentLayout()).getChildAt(0);
        assertNotNull(find(list, "cats"));
        a.onBackPressed();
        idle();
        // Turned off only after the first visit has shown "cats", so the second visit shows
        // whether the page drops words it already had.
        MainPreference.INSTANCE.searchHistoryEnabled(false);
        tap(65536008);
        enter(null);
        // The list object from the first visit is checked again.
        assertNull(find(list, "cats"));
    }

    @Test
    public void aFailedSuggestRequestLeavesOnlyTheTypedWord() throws Exception {
        int closedPort;
        // Opening and closing a server socket yields a port nothing listens on, so https
        // connections through the proxy set below fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        start();
        tap(65536008);
        SearchPager pager = enter(null);
        pager.getUrlBarLayout().getInUrlEt().setText("cats");
        // Suggestions are in child 1 of the content layout, not the history list at child 0.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) pager.getContentLayout()).getChildAt(1);
        // The request runs on a Busy pool thread and its answer is posted to the main looper.
        for (int i = 0; i < 150 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(200);
            idle();
        }
        // Row 0 is always the typed word; the failed request adds no suggestion after it.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(find(list, "cats"));
    }

    @After
    public void noProxy() {
        // System properties are JVM-wide, so they are cleared after every test in this class.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void enginePickerOfTheHomeBarChangesTheEngineOfTheNextSearch() throws Exception {
        UrlBarLayout bar = start().getHomePager().getHomeUrlBar().getRoot();
        // The home url bar's left icon opens the engine popup.
        bar.getInLeftIconLayout().performClick();
        choose(popup(), "Bing");
        assertEquals(SearchEngineManager.Type.Bing.INSTANCE, MainPreference.INSTANCE.getSearchEngineType());
        ImageView icon = bar.getInLeftIconIv();
        // The icon's drawable must come from the chosen engine's icon resource.
        assertEquals(SearchEngineManager.Type.Bing.INSTANCE.getIconResId(), shadowOf(icon.getDrawable()).getCreatedFromResId());

        tabs.goSearch("cats");
        // The next search's url must equal what SearchEngineManager builds for the word with the
        // chosen engine, and contain that engine's host.
        assertEquals(SearchEngineManager.INSTANCE.getSearchUrlFromWord("cats", SearchEngineManager.Type.Bing.INSTANCE), url());
        assertTrue(url().contains(SearchEngineManager.Type.Bing.INSTANCE.getUrlType().getHost()));
    }
}
