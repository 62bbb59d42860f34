/*
 * Runs the screen that creates a new bookmark folder or renames and moves an existing one.
 * onCreate reads the intent: its action picks add or edit mode, and the "folder_record" id loads
 * the existing record; with no record found, a blank root-level folder is built. Tapping the
 * location opens BookmarkMoveActivity with request 100, and onActivityResult stores the picked
 * parent in mModifyParentId and the level fields. On confirm, createNewFolder checks the name and
 * the depth limit of 10, calls BookmarkManager to create or update, maps its status to a toast,
 * and on success returns result 103.
 */
package com.syrenor.spn.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.BookmarkModel;
import com.syrenor.dao.gen.BookmarkModelDao;
import com.syrenor.dao.gen.BrowserDaoSession;
import com.syrenor.dao.gen.OperationType;
import com.syrenor.spn.TxActivity;
import com.syrenor.spn.ui.SpannableEditText;
import com.syrenor.spn.ui.TitleLayout;
import com.syrenor.spn.ui.ToastUtil;
import com.sysatro.busy.Busy;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *收藏夹
 */
public class BookmarkFolderActivity extends TxActivity implements View.OnClickListener {

    /**
     * A character class matching any one of \ / : * ? " < > |, used only by fileNameFilter to
     * strip those characters.
     */
    private static final Pattern FILE_PATTERN= Pattern
            .compile("[\\\\/:*?\"<>|]");

    private TitleLayout mTitlelayout;

    private SpannableEditText mFolderName;

    private TextView mFolderLocation;

    /**
     * Set to this activity in onCreate; used for the keyboard service and for toasts.
     */
    private Context mCxt;

    // 数据的记录信息
    private BookmarkModel mRecordInfo;

    // 判断是添加还是编辑
    private boolean isAdd = true;

    /**
     * Must be set before getFolderRecordInfo runs, because that lookup passes this session to
     * BookmarkManager.
     */
    private BrowserDaoSession mSession;

    /**
     * Stays null until a folder is picked in onActivityResult; when set, it replaces the record's
     * own parentId as the target parent on save.
     */
    private Long mModifyParentId = null;
    //选中文件夹的级别
    private int mFolderLevel = 0;
    //被编辑文件夹的深度
    private int mEditedFolderDepth = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_folder);

        // Assigned first because getFolderRecordInfo and the parent lookup below both query
        // through it.
        mSession = DaoUtils.INSTANCE.getSpnSession();

        mCxt = BookmarkFolderActivity.this;

        // Views must exist before the record is applied, since both branches below write into
        // mFolderName and mFolderLocation.
        initView();

        mRecordInfo = getFolderRecordInfo(getIntent());

        // No record means nothing matched the passed id, so a fresh folder under root id 0 is
        // prepared; isAdd keeps its default true unless the action said edit.
        if (mRecordInfo == null) {
            mRecordInfo = new BookmarkModel();
            mRecordInfo.setParentId(0L);
            mRecordInfo.setFolder(true);
            mRecordInfo.setCreatedDate(System.currentTimeMillis());
            mRecordInfo.setParentTitle(getResources().getString(com.syrenor.videoplayer.R.string.bookmark_empty_folder));
            // 初始化为空
            mFolderLocation.setText(getResources().getString(com.syrenor.videoplayer.R.string.bookmark_empty_folder));
        } else {
            // Looks up the parent only to show its title as the location; an empty or missing
            // title falls back to the empty-folder text.
            BookmarkModel model = BookmarkManager.INSTANCE.getBookmarkParentFolderById(mSession, mRecordInfo.getParentId());
            if (isAdd) {
                mFolderName.setText("");
            } else {
                mFolderName.setText(TextUtils.isEmpty(mRecordInfo.getTitle()) ? ""
                        : mRecordInfo.getTitle());
                mFolderName.setSelection(mRecordInfo.getTitle().length());
                mTitlelayout.setTitle(com.syrenor.videoplayer.R.string.bookmark_edit_folder);
            }

            if (model != null && !TextUtils.isEmpty(model.getTitle())) {
                mFolderLocation.setText(model.getTitle());
            } else {
                mFolderLocation.setText(getResources().getString(com.syrenor.videoplayer.R.string.bookmark_empty_folder));
            }

        }
        // Runs showSoftKeyboard later through Busy rather than directly, with a delay of 300L.
        Busy.INSTANCE.postUi(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard();
            }
        }, 300L);
    }

    private BookmarkModel getFolderRecordInfo(Intent intent) {
        BookmarkModel info = null;
        if (intent != null){
            String action = intent.getAction();
            // Any action other than the two known ones leaves isAdd at its default true.
            if (!TextUtils.isEmpty(action) && "action.new_folder".equals(action))
                isAdd = true;
            else if ("action.edit_folder".equals(action))
                isAdd = false;

            // The id defaults to -1 when the "folder_record" extra is absent.
            info = BookmarkManager.INSTANCE.getBookmarkById(mSession, intent.getLongExtra("folder_record", -1L));
            if (info != null){
                // The parent title comes from the intent extra, not from the database.
                info.setParentTitle(intent.getStringExtra("record_parent_title"));
            }
        }
        return info;
    }

    private void initView() {
        mTitlelayout = (TitleLayout) findViewById(R.id.title_bar);
        mTitlelayout.setTitle(com.syrenor.videoplayer.R.string.new_favorites_folder);
        mTitlelayout.setTitleConfirm(R.drawable.abc_fav_save_d);
        mTitlelayout.setConfirmClickListener(this);
        mTitlelayout.setBackClickListener(this);

        mFolderName = (SpannableEditText) findViewById(com.download.ytb.start.R.id.fav_folder_name);
        mFolderName.setHint(com.syrenor.videoplayer.R.string.bookmark_empty_hint);

        // 文件夹位置
        mFolderLocation = (TextView) findViewById(com.download.ytb.start.R.id.fav_location);
        mFolderLocation.setOnClickListener(this);

    }

    /**
     * 是否包含非法字符
     * 
     * @param oldComName 新文件名
     * @return true 包含<br/>
     *         false 不包含
     */
    private boolean containIllegalChar(String oldComName) {
        // Only the character scan decides this; fileNameFilter is not used here.
        boolean isExcludeChars = isContainsNotCreateDirChar(oldComName);
        return isExcludeChars;
    }

    /**
     * 验证文件名是否包含不能创建的字符
     * 
     * @param name String
     * @return boolean
     */
    public static boolean isContainsNotCreateDirChar(String name) {
        boolean flg = false;
        // Checked one character at a time with String.contains, so every character in this literal
        // counts, including the square brackets; for example "a[b" returns true.
        String illegalChars = "[\\\\/:*?\"<>|]";
        for (int i = 0; i < name.length(); i++) {

            if (illegalChars.contains(Character.toString(name.charAt(i)))) {
                flg = true;
                break;
            }
        }
        return flg;
    }

    /*******************************************************
     * 选择文件夹 *
     *******************************************************/
    private void selectFolder() {
        // The keyboard is hidden before leaving so it does not stay over the picker screen.
        hideSoftKeyboard();
        // 跳转到移动书签页面选择文件夹
        Intent intent = new Intent(BookmarkFolderActivity.this, BookmarkMoveActivity.class);
        intent.setAction("action.type_select");
        // The current parent is passed as the preselected folder, and the folder's own id (present
        // only for saved records) is sent in the ignore list so it is not offered as a target.
        intent.putExtra("default_checked", mRecordInfo.getParentId());
        ArrayList<Long> ignores = new ArrayList<>();
        if (mRecordInfo.getId() != null) ignores.add(mRecordInfo.getId());
        intent.putExtra("extra_ignore_folder", ignores);

        BookmarkFolderActivity.this.startActivityForResult(intent, 100);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mCxt
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(mFolderName.getWindowToken(), 2);
        mFolderName.clearFocus();
    }

    /**
     * 显示软键盘
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mCxt
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mFolderName.requestFocus();
        // Toggles the input rather than forcing it, with HIDE_NOT_ALWAYS as the hide flag.
        imm.toggleSoftInput(0, 2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_confirm_icon_bg) {
            createNewFolder();
        } else if (id == com.download.ytb.start.R.id.fav_location) {
            selectFolder();
        } else if (id == R.id.title_layout_back_bg) {
            finish();
        }
    }

    /**
     * 将创建文件夹的非法字符去除
     * 
     * @param fileName String
     * @return String
     */
    public static String fileNameFilter(String fileName) {
        // Null passes through as null; otherwise every pattern match is removed, so "a/b:c"
        // becomes "abc".
        if (fileName == null) return null;
        Matcher m = FILE_PATTERN.matcher(fileName);
        return m.replaceAll("");
    }

    /*******************************************************
     * 创建文件夹 *
     *******************************************************/
    private void createNewFolder() {
        try {
            // Checks run in order and the first failure shows its toast and returns: empty name,
            // bad characters, more than 64 characters after trimming, then the depth limit.
            String folderName = mFolderName.getText().toString().trim();
            if (TextUtils.isEmpty(folderName)) {
                ToastUtil.show(mCxt, com.syrenor.videoplayer.R.string.bookmark_empty_hint);
                return;
            }
            if (containIllegalChar(folderName)) {
                ToastUtil.show(mCxt, com.syrenor.videoplayer.R.string.bookmark_folder_name_illegal);
                return;
            }
            if (folderName != null && folderName.length() > 64) {
                ToastUtil.show(mCxt, com.syrenor.videoplayer.R.string.bookmark_folder_name_to_long);
                return;
            }
            if (TextUtils.isEmpty(fileNameFilter(folderName))) {
                ToastUtil.show(mCxt, com.syrenor.videoplayer.R.string.bookmark_folder_name_illegal);
                return;
            }

            // Add and edit share the same check but show different limit messages.
            if (checkFolderLevel(mRecordInfo)) {
                if (isAdd) {
                    ToastUtil.show(mCxt, com.syrenor.videoplayer.R.string.bookmark_folder_level_limit);
                } else {
                    ToastUtil.show(mCxt, com.syrenor.videoplayer.R.string.bookmark_folder_edit_or_move_level_limit);
                }
                return;
            }

            // A folder picked on this screen wins; otherwise the record's stored parent is used.
            long parentId = mModifyParentId == null ? mRecordInfo.getParentId() : mModifyParentId;

            int status;
            if (isAdd) {
                status = BookmarkManager.INSTANCE.createNewFolder(mSession, mRecordInfo, folderName, parentId);
            } else {
                status = BookmarkManager.INSTANCE.updateFolder(mSession, mRecordInfo, folderName, parentId);
            }

            // 0 失败，1 成功，2 已存在
            int hintId = 0;
            switch (status) {
                case 2:
                    hintId = com.syrenor.videoplayer.R.string.bookmark_folder_has_exist;
                    break;
                case 1:
                    if (isAdd) {
                        hintId = com.syrenor.videoplayer.R.string.bookmark_fav_create_success;
                    } else {
                        hintId = com.syrenor.videoplayer.R.string.bookmark_edit_fav_folder_success;
                    }
                    // Only status 1 sets result 103 and closes the screen; statuses 0 and 2 keep
                    // it open so the name can be changed.
                    setResult(103);
                    finish();
                    break;
                case 0:
                    hintId = com.syrenor.videoplayer.R.string.bookmark_folder_save_failture;
                    break;
                default:
                    break;
            }

            if (hintId != 0) ToastUtil.show(mCxt, hintId);

            hideSoftKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the planned folder position would pass the limit in isLevelOverflow.
     */
    private boolean checkFolderLevel(BookmarkModel recordInfo) {
        boolean levelOverflow;
        if (isAdd) {
            // A nonzero mFolderLevel means a parent was picked, and that value is already the new
            // folder's level.
            if (mFolderLevel != 0) {
                levelOverflow = isLevelOverflow(mFolderLevel);
            } else {
                // Id 0 means the root, which is level 0, so a new folder under the root is level 1.
                int tempLevel = getParentLevel(recordInfo.getParentId()) + 1;
                levelOverflow = isLevelOverflow(tempLevel);
            }
        } else {
            if (mEditedFolderDepth != -1 && mFolderLevel != 0) {
                // Adds the depth reported for the edited folder to the picked level; for example,
                // selected level 3 gives mFolderLevel 4, and depth 2 gives maxLevel 5, so 6 is
                // tested and passes.
                int maxLevel = mEditedFolderDepth + mFolderLevel - 1;
                levelOverflow = isLevelOverflow(maxLevel + 1);
            } else {
                // With no pick, the level is computed from the record's current parent, the same
                // way as when adding.
                int tempLevel = getParentLevel(recordInfo.getParentId()) + 1;
                levelOverflow = isLevelOverflow(tempLevel);
            }
        }
        return levelOverflow;
    }

    private int getParentLevel(long parentId) {
        // Id 0 is handled here without a query.
        if (parentId == 0) {
            return 0;
        }
        return BookmarkManager.INSTANCE.queryInfoParentLevel(mSession, parentId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (data == null) return;
            long longExtra = data.getLongExtra("result_key", -1L);

            // The returned key is matched against randomId, not the row id, and only folders whose
            // operation is not Delete qualify; unique() yields null when nothing matches, and then
            // nothing changes.
            BookmarkModel model =
                    mSession.getBookmarkModelDao()
                            .queryBuilder()
                            .where(BookmarkModelDao.Properties.INSTANCE.getRandomId().eq(longExtra))
                            .where(BookmarkModelDao.Properties.INSTANCE.getIsFolder().eq(true))
                            .where(BookmarkModelDao.Properties.INSTANCE.getOperation().notEq(OperationType.Delete.INSTANCE.getId()))
                            .unique();
            if (model != null) {
                mRecordInfo.setParentTitle(model.getTitle());
                // The record's own parentId is left alone; the new parent is applied only when
                // saving.
                mModifyParentId = model.getRandomId();

                mFolderLocation.setText(!TextUtils.isEmpty(mRecordInfo.getParentTitle()) ? mRecordInfo.getParentTitle() : getResources().getString(com.syrenor.videoplayer.R.string.bookmark_empty_folder));

                // The picker reports the selected folder's level, and one is added because the
                // folder will sit one level below it.
                mFolderLevel = data.getIntExtra("selected_folder_level", 0) + 1;

                if (!isAdd) {
                    mEditedFolderDepth = data.getIntExtra("edited_folder_level", 0);
                    int maxLevel = mEditedFolderDepth + mFolderLevel - 1;
                    // These toasts only warn; the real block happens again in checkFolderLevel on
                    // confirm.
                    if (isLevelOverflow(maxLevel + 1)) {
                        ToastUtil.show(mCxt, com.syrenor.videoplayer.R.string.bookmark_folder_edit_or_move_level_limit);
                    }
                }else {
                    if (isLevelOverflow(mFolderLevel)){
                        ToastUtil.show(mCxt, com.syrenor.videoplayer.R.string.bookmark_folder_level_limit);
                    }
                }
            }
        }
    }

    private boolean isLevelOverflow(int currLevel) {
        // Level 10 is still allowed; 11 and above overflow.
        return currLevel > 10;
    }

}
