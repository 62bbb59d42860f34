/*
 * Tree node built from a BookmarkModel, taking its random id, title and parent id, or copied from
 * another node without a model.
 */
package com.syrenor.spn.bookmark;

import com.syrenor.dao.gen.BookmarkModel;

public class WrapTreeNode extends TreeNode {
    private BookmarkModel info;

    public WrapTreeNode(BookmarkModel info) {
        this.info = info;
        buildNode();
    }

    public WrapTreeNode(TreeNode node) {
        this.id = node.getId();
        this.name = node.getName();
        this.parentId = node.getParentId();
        this.level = node.getLevel();
        // Shares the source node's children list, so level changes on those children affect both
        // nodes.
        this.children = node.getChildren();
    }

    private void buildNode() {
        id = String.valueOf(info.getRandomId());
        name = info.getTitle();
        parentId = String.valueOf(info.getParentId());
    }

    public BookmarkModel getInfo() {
        return info;
    }
}
