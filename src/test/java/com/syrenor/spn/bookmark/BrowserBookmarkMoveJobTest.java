/*
 * Tests moving bookmarks and placing new folders through the folder picker. One helper stores rows
 * directly. Another taps the location field, runs the picker from the intent that tap started and
 * clicks the named folder. It then hands the picker's result back, since Robolectric does not
 * deliver it. The first test builds ten nested folders, moves a bookmark into the third, and shows
 * a new folder can go under the ninth but not the tenth. The second shows that picking the root
 * after a folder puts the bookmark at the root.
 */
package com.syrenor.spn.bookmark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.download.ytb.start.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.BookmarkModel;
import com.syrenor.dao.gen.BookmarkModelDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BrowserBookmarkMoveJobTest {
    /**
     * Set by each test after the session is reset, before save is called.
     */
    private BookmarkModelDao dao;

    /**
     * Stores a folder with an empty url or a bookmark with a fixed url directly under parent;
     * insert fills in the row id used later through getId.
     */
    private BookmarkModel save(String title, long parent, boolean folder) {
        BookmarkModel m = new BookmarkModel();
        m.setTitle(title);
        m.setUrl(folder ? "" : "http://mark.example/");
        m.setParentId(parent);
        m.setFolder(folder);
        dao.insert(m);
        return m;
    }

    /** Taps "location" on the screen, picks the folder (null: the root) in the picker and hands the pick back. */
    private static void pick(Activity screen, String folder) {
        screen.findViewById(R.id.fav_location).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        BookmarkMoveActivity picker = Robolectric.buildActivity(BookmarkMoveActivity.class, request).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = picker.findViewById(R.id.favorites_folder_listview);
        // Clicks the row whose name equals folder; Objects.equals lets a null folder match the
        // root row, whose name is null.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (java.util.Objects.equals(folder, ((WrapTreeNode) list.getAdapter().getItem(i)).getName()))
                list.performItemClick(null, i, i);
        // The picker finishes with 200 after a pick, and that same code is passed back to the
        // screen.
        assertEquals(200, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(request, 200, shadowOf(picker).getResultIntent());
    }

    @Test
    public void aBookmarkMovesToAnotherFolderAndFoldersStopAtTenLevels() throws Exception {
        java.lang.reflect.Field session = DaoUtils.class.getDeclaredField("spnDaoSession");
        session.setAccessible(true);
        session.set(null, null);
        dao = DaoUtils.INSTANCE.getSpnSession().getBookmarkModelDao();
        // Parents are linked by random id, not row id, and 0 means the root.
        long parent = 0;
        // Index 0 is left unused so that levels[i] holds folder Li.
        BookmarkModel[] levels = new BookmarkModel[11];
        // L1 gets parent 0, L2 gets L1's random id, and so on, so L10 sits ten levels deep.
        for (int i = 1; i <= 10; i++) parent = (levels[i] = save("L" + i, parent, true)).getRandomId();
        BookmarkModel mark = save("Mark", 0, false);

        BookmarkEditorActivity editor = Robolectric.buildActivity(BookmarkEditorActivity.class,
                new Intent().putExtra("record_id", mark.getId())).setup().get();
        pick(editor, "L3");
        assertEquals("L3", ((TextView) editor.findViewById(R.id.fav_location)).getText().toString());
        editor.findViewById(R.id.title_layout_confirm_icon_more_bg).performClick();
        // After saving, the bookmark's parent is L3's random id.
        assertEquals(levels[3].getRandomId(), BookmarkManager.INSTANCE.getBookmarkById(DaoUtils.INSTANCE.getSpnSession(), mark.getId()).getParentId());

        BookmarkFolderActivity folder = Robolectric.buildActivity(BookmarkFolderActivity.class,
                new Intent("action.new_folder")).setup().get();
        ((TextView) folder.findViewById(R.id.fav_folder_name)).setText("Deep");
        pick(folder, "L10"); // an eleventh level is refused
        folder.findViewById(R.id.title_layout_confirm_icon_bg).performClick();
        assertFalse(folder.isFinishing());
        // Under L9 the new folder is the tenth level, which is allowed, so saving finishes.
        pick(folder, "L9");
        folder.findViewById(R.id.title_layout_confirm_icon_bg).performClick();
        assertTrue(folder.isFinishing());
        assertTrue(dao.queryBuilder().list().stream().anyMatch(b -> "Deep".equals(b.getTitle())
                && b.getParentId() == levels[9].getRandomId()));
    }

    @Test
    public void pickingTheRootAfterAFolderSavesTheBookmarkAtTheRoot() throws Exception {
        java.lang.reflect.Field session = DaoUtils.class.getDeclaredField("spnDaoSession");
        session.setAccessible(true);
        session.set(null, null);
        dao = DaoUtils.INSTANCE.getSpnSession().getBookmarkModelDao();
        save("Work", 0, true);
        BookmarkModel mark = save("Mark", 0, false);

        BookmarkEditorActivity editor = Robolectric.buildActivity(BookmarkEditorActivity.class,
                new Intent().putExtra("record_id", mark.getId())).setup().get();
        pick(editor, "Work");
        // The second pick replaces the first, so the bookmark is saved with parent 0.
        pick(editor, null);
        editor.findViewById(R.id.title_layout_confirm_icon_more_bg).performClick();
        assertEquals(0, BookmarkManager.INSTANCE.getBookmarkById(DaoUtils.INSTANCE.getSpnSession(), mark.getId()).getParentId());
    }
}
