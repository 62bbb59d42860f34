/*
 * Covers two bookmark screens against a fresh database session. Started with the new-folder
 * action, the folder screen refuses an empty name, leaving itself open and nothing stored. Given a
 * name, it stores a folder row and finishes with result code 103. The editor, opened on an
 * existing bookmark by record_id, saves a new title and stores an address typed without a scheme
 * as http.
 */
package com.syrenor.spn.bookmark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.download.ytb.start.R;
import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.BookmarkModel;
import com.syrenor.dao.gen.BookmarkModelDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserBookmarkJobTest {

    @Test
    public void newFolderNeedsANameAndTheEditorSavesTitleAndAddress() throws Exception {
        // Nulls the cached static session so getSpnSession does not return one opened for an
        // earlier test's application.
        java.lang.reflect.Field session = DaoUtils.class.getDeclaredField("spnDaoSession");
        session.setAccessible(true);
        session.set(null, null);
        BookmarkModelDao dao = DaoUtils.INSTANCE.getSpnSession().getBookmarkModelDao();

        BookmarkFolderActivity folder = Robolectric.buildActivity(BookmarkFolderActivity.class,
                new Intent("action.new_folder")).setup().get();
        folder.findViewById(R.id.title_layout_confirm_icon_bg).performClick();
        assertFalse(folder.isFinishing());
        // A refused save stores no row.
        assertEquals(0, dao.queryBuilder().list().size());
        ((TextView) folder.findViewById(R.id.fav_folder_name)).setText("Work");
        folder.findViewById(R.id.title_layout_confirm_icon_bg).performClick();
        assertTrue(folder.isFinishing());
        // The folder screen finishes with 103, not RESULT_OK, after creating a folder.
        assertEquals(103, shadowOf(folder).getResultCode());
        assertTrue(dao.queryBuilder().list().stream().anyMatch(b -> b.isFolder() && "Work".equals(b.getTitle())));

        BookmarkModel mark = new BookmarkModel();
        mark.setTitle("Old");
        mark.setUrl("http://old.example/");
        // insert returns the new row id, which the editor is opened with as record_id.
        long id = dao.insert(mark);
        BookmarkEditorActivity editor = Robolectric.buildActivity(BookmarkEditorActivity.class,
                new Intent().putExtra("record_id", id)).setup().get();
        ((TextView) editor.findViewById(R.id.add_fav_title)).setText("New");
        ((TextView) editor.findViewById(R.id.add_fav_url)).setText("new.example/page");
        // In the editor the save control is the confirm_icon_more button, and saving sets
        // RESULT_OK.
        editor.findViewById(R.id.title_layout_confirm_icon_more_bg).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        BookmarkModel saved = dao.queryBuilder().list().stream().filter(b -> id == b.getId()).findFirst().get();
        assertEquals("New", saved.getTitle());
        // The scheme-less address is stored with http added.
        assertEquals("http://new.example/page", saved.getUrl());
    }
}
