/*
 * Shows every non-deleted bookmark folder as an indented tree and lets the user pick one, either
 * to hand the chosen folder back to the caller or to move a given set of bookmarks into it.
 * onCreate reads the intent extras, then queryAllFolder loads the folders and initFolderTree
 * builds two trees: a full one kept in mFolderTree for level lookups, and a filtered one, without
 * the ignored folders, flattened depth-first into mFolderDatas for the adapter. A row click goes
 * through onItemClickListener. In move mode it checks depth and calls executeMove; in select mode
 * it returns the folder id and levels. Creating a folder through BookmarkFolderActivity triggers a
 * reload of the list.
 */
package com.syrenor.spn.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syrenor.dao.DaoUtils;
import com.syrenor.dao.gen.BookmarkModel;
import com.syrenor.dao.gen.BookmarkModelDao;
import com.syrenor.dao.gen.BrowserDaoSession;
import com.syrenor.dao.gen.OperationType;
import com.syrenor.spn.Global;
import com.syrenor.spn.TxActivity;
import com.syrenor.spn.ui.TitleLayout;
import com.syrenor.spn.ui.ToastUtil;
import com.syrenor.videoplayer.R;
import com.sysatro.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookmarkMoveActivity extends TxActivity implements View.OnClickListener {

    private Context mCxt;
    private BrowserDaoSession mSession;
    /**
     * Tree over all loaded folders, ignored ones included; null until the first query result
     * arrives, and while null every level lookup returns 0.
     */
    private FolderTree mFolderTree;
    private TitleLayout mTitleLayout;
    private LinearLayout mCreateNewFolder;
    private ListView mFolderListView;
    private BookmarksFolderAdapter mFolderAdapter;
    /**
     * Random id of the folder drawn as checked; 0 marks the root row.
     */
    private long defaultCheckedId;
    private boolean isMove = false;
    /**
     * After setDatas this is the same list instance the adapter holds, so clearing it here also
     * empties the adapter's rows.
     */
    private ArrayList<WrapTreeNode> mFolderDatas = new ArrayList<>();
    private ArrayList<BookmarkModel> mMoveRecords;
    /**
     * Folders left out of the list, together with their descendants, since those children find no
     * parent in the filtered tree.
     */
    private ArrayList<BookmarkModel> mIgnoreFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(browser.privatebrowser.webbrowser.videodownloader.R.layout.bookmarks_folder_select);
        mCxt = this;
        // initViews must run first because it creates mFolderAdapter, which setCheckId below uses.
        initViews();

        Intent intent = getIntent();
        defaultCheckedId = intent.getLongExtra("default_checked", 0L);
        mSession = DaoUtils.INSTANCE.getSpnSession();

        // Ids arrive as a serialized ArrayList<Long>; when the extra is absent, mIgnoreFolder
        // stays null until the empty-list fallback further down.
        ArrayList<Long> ignoreFolderIds = (ArrayList<Long>) intent.getSerializableExtra("extra_ignore_folder");
        if (ignoreFolderIds != null) {
            mIgnoreFolder = BookmarkManager.INSTANCE.getBookmarkByIds(mSession, ignoreFolderIds);
        }

        // Any other action leaves isMove false, so the screen acts as a plain selector.
        String action = intent.getAction();
        if ("action.type_select".equals(action)) { // only select folder.
            isMove = false;
        } else if ("action.type_move".equals(action)) { // move bookmark.
            isMove = true;
            ArrayList<Long> moveIds = (ArrayList<Long>) intent.getSerializableExtra("need_move_record");
            if (moveIds != null) {
                mMoveRecords = BookmarkManager.INSTANCE.getBookmarkByIds(mSession, moveIds);
            }
        }

        if (mIgnoreFolder == null) {
            mIgnoreFolder = new ArrayList();
        }

        mFolderAdapter.setCheckId(defaultCheckedId);
        queryAllFolder();
    }

    private void initViews() {
        mTitleLayout = findViewById(browser.privatebrowser.webbrowser.videodownloader.R.id.title_bar);
        mTitleLayout.setTitle(getResources().getString(R.string.bookmark_choose_location));
        mTitleLayout.setBackClickListener(() -> {
            finish();
            return null;
        });

        mCreateNewFolder = (LinearLayout) findViewById(com.download.ytb.start.R.id.item_create_new_folder);
        mCreateNewFolder.setOnClickListener(this);

        mFolderListView = (ListView) findViewById(com.download.ytb.start.R.id.favorites_folder_listview);
        mFolderAdapter = new BookmarksFolderAdapter(mCxt);
        mFolderListView.setAdapter(mFolderAdapter);
        mFolderListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * In move mode the clicked folder becomes the new parent of mMoveRecords; in select mode the
     * pick is returned through the result intent.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long resultKey = 0;
            if (isMove) {
                WrapTreeNode node = (WrapTreeNode) mFolderAdapter.getItem(position);
                if (node != null) {
                    // The root row carries no BookmarkModel, so selecting it checks id 0.
                    long checkId = node.getInfo() != null ? node.getInfo().getRandomId() : 0;
                    mFolderAdapter.setCheckId(checkId);
                    mFolderAdapter.notifyDataSetChanged();
                    // The tree node id is the folder's random id; moves, parent ids and the check
                    // mark are keyed by it.
                    resultKey = Long.valueOf(node.getId());
                    // check folder level.
                    if (checkFolderLevel(node.getLevel())) {
                        ToastUtil.show(mCxt, R.string.bookmark_folder_edit_or_move_level_limit);
                        return;
                    }

                    // The root (key 0) skips this check; any other target must pass
                    // BookmarkManager.queryFolderDesc before executeMove runs.
                    if (resultKey == 0 || (resultKey != 0 && BookmarkManager.INSTANCE.queryFolderDesc(mSession, resultKey))) {
                        if (mMoveRecords != null && mMoveRecords.size() > 0) {
                            // retCode 0 means moved, -1 means a record already sits in the target,
                            // -2 means a moved folder's title clashes with a folder there, and -3
                            // means failure.
                            int retCode = executeMove(mMoveRecords, resultKey);
                            if (retCode == -1) {
                                ToastUtil.show(mCxt, R.string.bookmark_folder_parent_same);
                            } else if (retCode == -2) {
                                ToastUtil.show(mCxt, R.string.bookmark_folder_conflict);
                            } else if (retCode == 0) {
                                ToastUtil.show(mCxt, R.string.bookmark_move_success);
                            } else {
                                ToastUtil.show(mCxt, R.string.bookmark_move_failture);
                            }
                        } else {
                            ToastUtil.show(mCxt, R.string.bookmark_move_failture);
                        }
                    } else {
                        ToastUtil.show(mCxt, R.string.bookmark_move_failture);
                        return;
                    }

                    // Every retCode path, and the empty-records path, ends here with RESULT_OK;
                    // only the level-limit and queryFolderDesc rejections return without
                    // finishing.
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // mFolderDatas is the adapter's own list, so the position maps to the same node as
                // the clicked row.
                WrapTreeNode node = mFolderDatas.get(position);
                if (node != null) {
                    BookmarkModel info = node.getInfo();
                    if (info != null && info.isFolder()) {
                        // A node without a folder model, such as the root, leaves resultKey at 0.
                        resultKey = info.getRandomId();
                    }

                    int extraLevel = -1;
                    if (mIgnoreFolder != null && mIgnoreFolder.size() > 0) {
                        BookmarkModel folder = mIgnoreFolder.get(0);
                        if (folder != null) {
                            // Gives the depth of the first ignored folder's subtree below itself.
                            // A folder at level 2 whose deepest descendant is at level 5 gives 3.
                            // A childless folder gives 0, because getChildLevel then returns its
                            // own level. Once computed, the value is therefore never -1.
                            extraLevel = getChildLevel(folder.getRandomId()) - getSelfLevel(folder.getRandomId());
                        }
                    }

                    Intent intent = new Intent();
                    if (extraLevel != -1) {
                        intent.putExtra("edited_folder_level", extraLevel);
                    }
                    intent.putExtra("selected_folder_level", node.getLevel());
                    intent.putExtra("result_key", resultKey);
                    // 200 is a custom result code; result_key holds the folder's random id, or 0
                    // for the root.
                    setResult(200, intent);
                    finish();
                }
            }
        }

    };

    /**
     * Loads non-deleted folders, newest created first, with the query bound to this activity's
     * Lifecycle. The mapped step passes the list to initFolderTree, which rebuilds both trees and
     * refreshes the adapter.
     */
    private void queryAllFolder() {
        mSession.getBookmarkModelDao().queryBuilder()
                .where(BookmarkModelDao.Properties.INSTANCE.getOperation().notEq(OperationType.Delete.INSTANCE.getId()))
                .where(BookmarkModelDao.Properties.INSTANCE.getIsFolder().eq(true))
                .orderDesc(BookmarkModelDao.Properties.INSTANCE.getCreatedDate())
                .cnList().onLifecycle(new Lifecycle().with(this))
                .map(it -> {
                    initFolderTree(it);
                    return null;
                })
                .onMain()
                .param(null);
    }

    /**
     * Returns true when moving any record under a folder at targetFolderLevel would push its
     * deepest part past level 10. For each record, the depth is the target level, plus the deepest
     * level inside it when it is a folder, minus the level of its current parent. Example: a
     * folder under a level-1 parent, with its deepest descendant at level 4, moved to a level-8
     * target gives 4 + 8 - 1 = 11, which overflows.
     */
    private boolean checkFolderLevel(int targetFolderLevel) {
        if (mMoveRecords != null && mMoveRecords.size() > 0) {
            for (BookmarkModel record : mMoveRecords) {
                int parentLevel = getParentLevel(record.getParentId());
                int sumLeavel = record.isFolder() ? getChildLevel(record.getRandomId()) : 0;
                sumLeavel += targetFolderLevel;
                sumLeavel = sumLeavel - parentLevel;
                if (isLevelOverflow(sumLeavel))
                    return true;
            }
        }
        return false;
    }

    /**
     * Level of the folder in the full tree, or 0 when the tree or the node is missing.
     */
    private int getSelfLevel(long folderId) {
        int level = 0;
        if (mFolderTree != null) {
            TreeNode node = mFolderTree.getNodeById(String.valueOf(folderId));
            if (node != null) {
                level = node.getLevel();
            }
        }
        return level;
    }

    /**
     * Finds the deepest level reached below the folder by recursion: a leaf returns its own level,
     * and an inner node returns the maximum over its children. A missing tree or node gives 0.
     */
    private int getChildLevel(long folderId) {
        int level = 0;
        if (mFolderTree != null) {
            TreeNode node = mFolderTree.getNodeById(String.valueOf(folderId));
            if (node != null) {
                if (node.getChildren() != null && node.getChildren().size() > 0) {
                    for (TreeNode cNode : node.getChildren()) {
                        // Tree ids are decimal strings of random ids, beyond int range.
                        int cLevel = getChildLevel(Long.parseLong(cNode.getId()));
                        if (cLevel > level) level = cLevel;
                    }
                } else {
                    level = node.getLevel();
                }
            }
        }
        return level;
    }

    /**
     * Level of a record's current parent, or 0 when that parent is not in the full tree.
     */
    private int getParentLevel(long parentId) {
        int level = 0;
        if (mFolderTree != null) {
            TreeNode node = mFolderTree.getNodeById(String.valueOf(parentId));
            if (node != null) {
                level = node.getLevel();
            }
        }
        return level;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.download.ytb.start.R.id.item_create_new_folder) {
            Intent intent = new Intent(this, BookmarkFolderActivity.class);
            intent.setAction("action.new_folder");
            // Request code 102 is matched in onActivityResult to reload the folder list.
            startActivityForResult(intent, 102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 102 request that finishes with result 103 reloads; any other outcome leaves the
        // list unchanged.
        if (102 == requestCode && 103 == resultCode) {
            queryAllFolder();
        }

    }

    /**
     * Two records match only when their trimmed URLs and trimmed titles are both equal and the
     * first record's URL and title are non-empty. If either record is null, the result is false.
     */
    private boolean isBookmarkRecordSame(BookmarkModel item, BookmarkModel other) {
        boolean result = false;
        if (item != null && other != null) {
            boolean isUrlEqual = false;
            boolean isTitleEqual = false;
            String urlItem = item.getUrl().trim();
            String urlOther = other.getUrl().trim();
            String titleItem = item.getTitle().trim();
            String titleOther = other.getTitle().trim();
            if (!TextUtils.isEmpty(urlItem) && urlItem.equals(urlOther)) {
                isUrlEqual = true;
            }
            if (!TextUtils.isEmpty(titleItem) && titleItem.equals(titleOther)) {
                isTitleEqual = true;
            }
            if (isUrlEqual&&isTitleEqual) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns 0 on success, -1 if any record already has newParentId as its parent, -2 if a moved
     * folder's title equals the title of a folder already in the target, and -3 for empty input or
     * any thrown error. The -1 and -2 checks return from inside the loop before anything is
     * written, so a rejected batch leaves the database unchanged.
     */
    private int executeMove(ArrayList<BookmarkModel> movedRecords, long newParentId) {
        int retCode = 0;
        if (movedRecords != null && movedRecords.size() != 0) {
            List<BookmarkModel> allBookmarkInNewParent = new ArrayList<>();
            List<BookmarkModel> allFolderInNewParent = new ArrayList<>();
            ArrayList<BookmarkModel> sameItems = new ArrayList<>();
            try {
                allBookmarkInNewParent = mSession.getBookmarkModelDao().queryBuilder()
                        .where(BookmarkModelDao.Properties.INSTANCE.getOperation().notEq(OperationType.Delete.INSTANCE.getId()))
                        .where(BookmarkModelDao.Properties.INSTANCE.getIsFolder().eq(false))
                        .where(BookmarkModelDao.Properties.INSTANCE.getParentId().eq(newParentId))
                        .list();
                //folder
                allFolderInNewParent = mSession.getBookmarkModelDao().queryBuilder()
                        .where(BookmarkModelDao.Properties.INSTANCE.getOperation().notEq(OperationType.Delete.INSTANCE.getId()))
                        .where(BookmarkModelDao.Properties.INSTANCE.getIsFolder().eq(true))
                        .where(BookmarkModelDao.Properties.INSTANCE.getParentId().eq(newParentId))
                        .list();


                // Reject same parent or same-named folders; collect duplicate bookmarks in the target
                for (BookmarkModel model : movedRecords) {
                    if (model.getParentId() == newParentId) {
                        return -1;
                    } else if (model.isFolder()) {
                        for (BookmarkModel targetfolder : allFolderInNewParent) {
                            if (targetfolder.getTitle().equals(model.getTitle())) {
                                return -2;
                            }
                        }
                    } else {
                        for (BookmarkModel bookmark : allBookmarkInNewParent) {
                            if (isBookmarkRecordSame(bookmark, model)) {
                                // The existing copy in the target is collected, not the moved one,
                                // so that copy is soft-deleted below and the moved bookmark takes
                                // its place.
                                sameItems.add(bookmark);
                            }
                        }
                    }
                }

                // Duplicates are marked Delete and saved before the position query, so they no
                // longer count as the target's last child.
                if (!sameItems.isEmpty()) {
                    for (BookmarkModel bookmark : sameItems) {
                        bookmark.setOperation(OperationType.Delete.INSTANCE);
                    }
                    mSession.getBookmarkModelDao().updateInTx(sameItems);
                }

                try {
                    // Fetches the highest-position non-deleted child of the target, folder or
                    // bookmark; the moved records are appended after it.
                    BookmarkModel parent = (BookmarkModel) mSession.getBookmarkModelDao().queryBuilder()
                            .where(BookmarkModelDao.Properties.INSTANCE.getOperation().notEq(OperationType.Delete.INSTANCE.getId()))
                            .where(BookmarkModelDao.Properties.INSTANCE.getParentId().eq(newParentId))
                            .orderDesc(BookmarkModelDao.Properties.INSTANCE.getPosition())
                            .limit(1).unique();
                    int basePosition = 0;
                    if (parent != null) {
                        basePosition = parent.getPosition();
                    }
                    for (int i = 0; i < movedRecords.size(); i++) {
                        BookmarkModel model = movedRecords.get(i);
                        model.setParentId(newParentId);
                        model.setOperation(OperationType.Modify.INSTANCE);
                        // Positions step by POSITION_INTERVAL above the current maximum and keep
                        // the moved order: with a base of 300 and interval I, the records get 300
                        // + I, 300 + 2I, and so on.
                        model.setPosition(basePosition + (i + 1) * Global.INSTANCE.getPOSITION_INTERVAL());
                    }
                    mSession.getBookmarkModelDao().updateInTx(movedRecords);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure here comes after duplicates were already soft-deleted, because
                    // that update ran in its own transaction.
                    retCode = -3;
                }
            } catch (Throwable tr) {
                retCode = -3;
            }
        } else {
            retCode = -3;
        }
        return retCode;
    }

    /**
     * Init folder tree.
     */
    private void initFolderTree(List<BookmarkModel> result) {
        // Empties the list the adapter shares before it is refilled.
        mFolderDatas.clear();
        List<Long> ignoreIds = new ArrayList<>();
        if (mIgnoreFolder != null && mIgnoreFolder.size() > 0) {
            for (BookmarkModel folder : mIgnoreFolder) {
                // Filtering compares database ids from getId(), while tree nodes are keyed by
                // random id.
                ignoreIds.add(folder.getId());
            }
        }
        ArrayList<BookmarkModel> datas = new ArrayList<>();
        for (BookmarkModel folder : result) {
            if (ignoreIds.contains(folder.getId())) continue;
            datas.add(folder);
        }
        // The level lookups use the full tree, so ignored folders and their subtrees still resolve;
        // the list shows only the filtered tree.
        mFolderTree = getOriginalTree(new ArrayList<>(result));
        // Children of an ignored folder keep a parentId that is absent from the filtered map, so
        // FolderTree links them nowhere and they drop out of the flattened list.
        mFolderDatas.addAll(getFoldedListFromTree(getOriginalTree(datas)));
        mFolderAdapter.setDatas(mFolderDatas);
        mFolderAdapter.notifyDataSetChanged();
    }

    /**
     * Flattens the tree depth-first, each parent before its children, starting from a root
     * wrapper; a null tree gives null.
     */
    private ArrayList<WrapTreeNode> getFoldedListFromTree(FolderTree folderTree) {
        if (folderTree == null) {
            return null;
        }
        TreeNode tree = folderTree.getTree();
        ArrayList<WrapTreeNode> sortedData = null;
        WrapTreeNode wrapTreeNode = new WrapTreeNode(tree);
        sortedData = sortNode(wrapTreeNode);
        return sortedData;
    }

    /**
     * Wraps each folder keyed by its random id, builds the tree, and runs sortNode once so every
     * reachable node has its level set before the tree is returned.
     */
    private FolderTree getOriginalTree(ArrayList<BookmarkModel> datas) {
        Map<String, WrapTreeNode> treeMap = new LinkedHashMap<>();
        for (BookmarkModel sample : datas) {
            WrapTreeNode wrapTreeNode = new WrapTreeNode(sample);
            treeMap.put(wrapTreeNode.getId(), wrapTreeNode);
        }
        FolderTree folderTree = new FolderTree(treeMap);

        TreeNode tree = folderTree.getTree();
        WrapTreeNode wrapTreeNode = new WrapTreeNode(tree);
        sortNode(wrapTreeNode);
        return folderTree;
    }

    /**
     * Pre-order walk that also assigns levels: each child gets its parent's level plus one, so a
     * root wrapped at level L gives its direct children L + 1. The root wrapper shares the real
     * root's children list, so these levels land on the tree's own nodes.
     */
    private ArrayList<WrapTreeNode> sortNode(WrapTreeNode node) {
        ArrayList<WrapTreeNode> result = new ArrayList<>();
        if (node == null) {
            return result;
        }

        result.add(node);
        for (TreeNode child : node.getChildren()) {
            WrapTreeNode childNode = (WrapTreeNode) child;
            childNode.setLevel(node.getLevel() + 1);
            ArrayList<WrapTreeNode> childList = sortNode(childNode);
            if (childList != null && childList.size() > 0) {
                result.addAll(childList);
            }
        }
        return result;
    }

    /**
     * Level 10 is the deepest allowed; 11 and above overflow.
     */
    private boolean isLevelOverflow(int level) {
        return level > 10;
    }
}
