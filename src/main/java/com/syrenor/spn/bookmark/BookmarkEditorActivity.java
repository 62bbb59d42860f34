/*
 * Edits the title, URL and folder of an existing bookmark. onCreate loads the record named by the
 * "record_id" extra and closes at once if none is found. The folder picker reports back through
 * onActivityResult, which stores the chosen parent in mModifyParentId. The finish button runs
 * updateBookmarksItem to validate and save through BookmarkManager; the delete button marks the
 * record deleted. Both paths set RESULT_OK and finish.
 */
package com.syrenor.spn.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.InputMethodManagerUtil;
import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.BookmarkModel;
import com.syrenor.dao.gen.BookmarkModelDao;
import com.syrenor.dao.gen.BrowserDaoSession;
import com.syrenor.dao.gen.OperationType;
import com.syrenor.spn.BrowserUtil;
import com.syrenor.spn.TxActivity;
import com.syrenor.spn.UrlUtils;
import com.syrenor.spn.ui.SpannableEditText;
import com.syrenor.spn.ui.TitleLayout;
import com.syrenor.spn.ui.ToastUtil;
import com.sysatro.busy.Busy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收藏编辑编辑
 */

public class BookmarkEditorActivity extends TxActivity {
    /**
     * matches() needs the whole input to hold a dot with at least one character on each side:
     * "a.b" passes, "localhost" fails.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(".+\\..+");
    private SpannableEditText titleEt;
    private SpannableEditText urlEt;
    private TitleLayout mTitleLayout;
    private TextView mSelectLocation;

    /**
     * Non-null once onCreate has returned without finishing; every click path relies on that.
     */
    private BookmarkModel recordInfo;
    private BrowserDaoSession mSession;
    /**
     * Null means no folder was picked, so the record's own parent id is kept. 0L is stored when
     * the picker returned 0 or an id with no live folder.
     */
    private Long mModifyParentId = null;

    /**
     * One listener serves the back button, both title buttons and the location label, branching on
     * view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.title_layout_back_bg) {
                BookmarkEditorActivity.this.finish();
            } else if (id == R.id.title_layout_confirm_icon_more_bg) {
                updateBookmarksItem();
            } else if(id == R.id.title_layout_confirm_icon_bg) {
                // Deletion only sets the Delete operation and updates the row. The toast depends
                // on a row changing, but the result and finish happen either way.
                recordInfo.setOperation(OperationType.Delete.INSTANCE);
                if(mSession.getBookmarkModelDao().update(recordInfo) != 0) {
                    ToastUtil.show(BookmarkEditorActivity.this, "删除成功");
                }
                setResult(RESULT_OK);
                finish();
            } else if (id == com.download.ytb.start.R.id.fav_location) {
                // The current parent id is passed as the preselection; the reply arrives under
                // request code 101.
                Intent selectIntent = new Intent(BookmarkEditorActivity.this, BookmarkMoveActivity.class);
                selectIntent.setAction("action.type_select");
                selectIntent.putExtra("default_checked", recordInfo.getParentId());
                startActivityForResult(selectIntent, 101);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_edit);

        mTitleLayout = findViewById(R.id.title_bar);
        mTitleLayout.setTitle(com.syrenor.videoplayer.R.string.bookmark_modify);
        // The confirm slot shows the delete icon and confirm-more shows the finish icon; the
        // shared listener maps them to delete and save.
        mTitleLayout.setTitleConfirm(R.drawable.abc_common_del_d);
        mTitleLayout.setConfirmMoreClickListener(onClickListener);
        mTitleLayout.setTitleConfirmMore(R.drawable.abc_common_finish_d);
        mTitleLayout.setConfirmClickListener(onClickListener);
        mTitleLayout.setBackClickListener(onClickListener);

        titleEt = findViewById(com.download.ytb.start.R.id.add_fav_title);
        titleEt.setHint(com.syrenor.videoplayer.R.string.bookmark_empty_hint);
        urlEt = findViewById(com.download.ytb.start.R.id.add_fav_url);
        urlEt.setHint(com.syrenor.videoplayer.R.string.bookmark_empty_hint);

        Intent intent = getIntent();
        String url;
        // A missing extra gives -1. If the lookup then returns null, the method returns before any
        // other views are wired.
        long id = intent.getLongExtra("record_id", -1);
        mSession = DaoUtils.INSTANCE.getSpnSession();
        recordInfo = BookmarkManager.INSTANCE.getBookmarkById(mSession, id);
        if (recordInfo == null) {
            finish();
            return;
        }
        // The parent title comes from the launching intent, not from the database.
        recordInfo.setParentTitle(getIntent().getStringExtra("record_parent_title"));
        url = recordInfo.getUrl();
        titleEt.setText(recordInfo.getTitle());
        // Places the cursor after the existing text; title and url must be non-null here.
        titleEt.setSelection(recordInfo.getTitle().length());
        urlEt.setText(url);
        urlEt.setSelection(url.length());
        titleEt.setEnabled(true);
        urlEt.setEnabled(true);

        // Focus and keyboard are deferred 300 ms after onCreate.
        Busy.INSTANCE.postUi(new Runnable() {

            @Override
            public void run() {
                titleEt.requestFocus();
                InputMethodManagerUtil.showSoftInput(titleEt.getContext(), titleEt);
            }
        }, 300L);

        mSelectLocation = findViewById(com.download.ytb.start.R.id.fav_location);
        // Shows the parent folder's title, or the empty-folder text when there is no parent or its
        // title is blank.
        BookmarkModel parentBookmarkModel = BookmarkManager.INSTANCE.getBookmarkParentFolderById(mSession, recordInfo.getParentId());
        if(parentBookmarkModel != null && !TextUtils.isEmpty(parentBookmarkModel.getTitle())) {
            mSelectLocation.setText(parentBookmarkModel.getTitle());
        } else {
            mSelectLocation.setText(getResources().getString(com.syrenor.videoplayer.R.string.bookmark_empty_folder));
        }
        mSelectLocation.setOnClickListener(onClickListener);

        // Moves focus between the two fields by hand and shows the keyboard. Returning false lets
        // the EditText still handle the touch itself.
        urlEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                titleEt.clearFocus();
                urlEt.setFocusable(true);
                urlEt.setFocusableInTouchMode(true);
                urlEt.requestFocus();
                urlEt.requestFocusFromTouch();
                InputMethodManagerUtil.showSoftInput(urlEt.getContext(), urlEt);
                return false;
            }
        });

        titleEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                urlEt.clearFocus();
                titleEt.setFocusable(true);
                titleEt.setFocusableInTouchMode(true);
                titleEt.requestFocus();
                titleEt.requestFocusFromTouch();
                InputMethodManagerUtil.showSoftInput(titleEt.getContext(), titleEt);
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 101) {
            // No data means the picker returned nothing, so the current folder is left unchanged.
            if(data == null) {
                return;
            }
            // A missing extra reads as 0, which is treated the same as choosing no folder.
            long selectedId = data.getLongExtra("result_key", 0L);
            BookmarkModel parentModel = null;
            if(selectedId != 0) {
                // The id must name a folder, match its randomId and not be soft-deleted.
                parentModel = mSession.getBookmarkModelDao()
                        .queryBuilder()
                        .where(BookmarkModelDao.Properties.INSTANCE.getRandomId().eq(selectedId))
                        .where(BookmarkModelDao.Properties.INSTANCE.getIsFolder().eq(true))
                        .where(BookmarkModelDao.Properties.INSTANCE.getOperation().notEq(OperationType.Delete.INSTANCE.getId()))
                        .unique();
            }

            if(parentModel != null) {
                recordInfo.setParentTitle(parentModel.getTitle());
                mModifyParentId = parentModel.getRandomId();
                mSelectLocation.setText(!TextUtils.isEmpty(recordInfo.getParentTitle()) ? recordInfo.getParentTitle() : getResources().getString(com.syrenor.videoplayer.R.string.bookmark_empty_folder));
            } else {
                // The fallback clears the record's parent and also sets mModifyParentId, so the
                // save uses 0.
                recordInfo.setParentId(0);
                mModifyParentId = 0L;
                recordInfo.setParentTitle(getString(com.syrenor.videoplayer.R.string.bookmark_empty_folder));
                mSelectLocation.setText(getString(com.syrenor.videoplayer.R.string.bookmark_empty_folder));
            }
        }
    }

    private boolean isValidAddedUrl(String url) {
        return UrlUtils.isValidUrl(url) || UrlUtils.isFtpUrl(url);
    }

    /**
     * Checks run in order: empty title, empty URL, the default home URL, URL_PATTERN, then scheme
     * validity. The first failure shows a toast and stops.
     */
    private void updateBookmarksItem() {
        String title = titleEt.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(this,com.syrenor.videoplayer.R.string.bookmark_title_can_not_null);
            return;
        }
        String url = urlEt.getText().toString().trim();
        if(TextUtils.isEmpty(url)) {
            ToastUtil.show(this,com.syrenor.videoplayer.R.string.bookmark_url_can_not_null);
            return;
        }
        if (BrowserUtil.INSTANCE.isDefaultHomeUrl(url)) {
            ToastUtil.show(this,com.syrenor.videoplayer.R.string.bookmark_can_not_save);
            return;
        }
        Matcher matcher = URL_PATTERN.matcher(url);
        if(!matcher.matches()) {
            ToastUtil.show(this,com.syrenor.videoplayer.R.string.bookmark_url_not_true);
            return;
        }
        if (!isValidAddedUrl(url) ) {
            url = "http://" + url;
            if(!isValidAddedUrl(url)) {
                ToastUtil.show(BookmarkEditorActivity.this, com.syrenor.videoplayer.R.string.bookmark_url_not_true);
                return;
            }
        }

        long parentId;
        // Keeps the record's own parent unless the picker has run.
        if(mModifyParentId == null) {
            parentId = recordInfo.getParentId();
        } else {
            parentId = mModifyParentId;
        }

        int changedRows = BookmarkManager.INSTANCE.updateBookmark(mSession, recordInfo, url, title, parentId);
        // Zero changed rows shows the failure message, yet the fields are still disabled,
        // RESULT_OK is set and the screen closes.
        int msgId = changedRows == 0 ? com.syrenor.videoplayer.R.string.bookmark_edit_fail : com.syrenor.videoplayer.R.string.bookmark_edit_success;
        ToastUtil.show(BookmarkEditorActivity.this, msgId);
        setEditTextUnEnable();
        setResult(RESULT_OK);
        finish();
    }

    public void setEditTextUnEnable() {
        titleEt.setEnabled(false);
        urlEt.setEnabled(false);
    }
}
