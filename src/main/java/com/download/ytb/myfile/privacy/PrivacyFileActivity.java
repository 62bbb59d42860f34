/*
 * Lists the download database's private rows in a toolbar-over-RecyclerView layout built in code.
 * The activity owns the selection list and passes it to PrivacyFileAdapter; the adapter's
 * selection callbacks keep it free of duplicates. setEditMode clears it, swaps the single toolbar
 * action and tells the adapter. Outside edit mode a tap opens the music player for music files and
 * the video player for the rest. "Move out" clears the private status of each selected row and
 * queries the private tab again, and the observed LiveData feeds the adapter.
 */
package com.download.ytb.myfile.privacy;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.details.VideoDetailsActiv;
import com.download.ytb.start.BaseActivity;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.BrowserUtil;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.download.ui.utils.DownloadUtil;
import com.syrenor.spn.music.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The files moved into the private folder (after the PIN): a tap plays one; "edit" selects files,
 * which "move out" takes back to my files.
 */
public class PrivacyFileActivity extends BaseActivity {

    private static final int MENU_MOVE_OUT = 1;
    private static final int MENU_EDIT = 2;

    private PrivacyFileAdapter adapter;
    private Toolbar toolbar;
    private final List<DownloadItemData> selected = new ArrayList<>();
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        toolbar.setTitle(com.syrenor.videoplayer.R.string.privacy_pass_title);
        toolbar.setNavigationIcon(browser.privatebrowser.webbrowser.videodownloader.R.drawable.ic_arrow_back);
        // The back arrow and the back key act alike: the first press leaves edit mode, the next
        // closes the screen.
        toolbar.setNavigationOnClickListener(v -> {
            if (editMode) setEditMode(false);
            else finish();
        });
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        root.addView(toolbar);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        root.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        adapter = new PrivacyFileAdapter(this);
        adapter.updateSelectData(selected);
        adapter.setOnChildChangeListener(new OnPcChildListener() {
            @Override
            public void onItemSelectedChange(boolean isSelected, DownloadItemData itemData) {
                if (isSelected) {
                    // A row is added once even if reported selected twice.
                    if (!selected.contains(itemData)) selected.add(itemData);
                } else {
                    selected.remove(itemData);
                }
            }

            @Override
            public void onItemClick(View view, DownloadItemData itemData, int position) {
                // Taps do nothing while selecting.
                if (editMode) return;
                if (DownloadUtil.INSTANCE.isMusic(itemData.getFileAbsName())) {
                    MusicUtils.startMusicPlayer(PrivacyFileActivity.this, itemData.getTitle(), 0L, itemData.getCover(),
                            itemData.getFileAbsName(), "", true, "private", false);
                } else {
                    VideoDetailsActiv.playDownLocalVideo(PrivacyFileActivity.this, itemData, true);
                }
            }

            @Override
            public void onItemMenuClick(PopupMenu popupMenu, DownloadItemData itemData, int position) {
                // Only the jump item is handled, opening the row's source page in the browser; any
                // other item returns false.
                popupMenu.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == com.download.ytb.start.R.id.private_item_jump) {
                        BrowserUtil.INSTANCE.openPageInBrowser(PrivacyFileActivity.this, itemData.getSrcUrl());
                        return true;
                    }
                    return false;
                });
            }
        });
        recyclerView.setAdapter(adapter);
        // Must come after the adapter is created, since setEditMode passes the mode to it and
        // builds the first toolbar menu.
        setEditMode(false);

        DownloadFileFacade facade = DownloadFileFacade.Companion.instance();
        // Each emission is copied into a new list, and null becomes an empty one, before reaching
        // the adapter.
        facade.getPrivateItems().observe(this, items -> adapter.updateData(items == null ? new ArrayList<>() : new ArrayList<>(items)));
        // Starts the query for the private tab; the observer above shows what getPrivateItems
        // emits.
        facade.queryData(DownloadFileFacade.TabType.Private.INSTANCE);
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        // Each mode change drops the selection, entering edit mode included.
        selected.clear();
        Menu menu = toolbar.getMenu();
        // The menu is rebuilt on each change so one action shows at a time: Move out while
        // editing, Edit otherwise.
        menu.clear();
        if (edit) {
            menu.add(Menu.NONE, MENU_MOVE_OUT, Menu.NONE, "Move out").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, "Edit").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        adapter.updateEditMode(edit);
    }

    /** "Move out": the selected files go back to their folders and to my files' lists. */
    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == MENU_EDIT) {
            setEditMode(true);
            return true;
        }
        if (item.getItemId() != MENU_MOVE_OUT) return false;
        DownloadFileFacade facade = DownloadFileFacade.Companion.instance();
        // Loops over a copy, so a change to the selection during a status change cannot break the
        // iteration.
        for (DownloadItemData data : new ArrayList<>(selected)) {
            facade.changeDownloadItemPrivateStatus(data, false);
        }
        // Leaving edit mode clears the selection; the private tab is then queried again so the
        // list is reloaded.
        setEditMode(false);
        facade.queryData(DownloadFileFacade.TabType.Private.INSTANCE);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (editMode) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }
}
