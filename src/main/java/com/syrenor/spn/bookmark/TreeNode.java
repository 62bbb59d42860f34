package com.syrenor.spn.bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * A bookmark folder in the folder tree; a new node with no values is the root, id "0".
 */
public class TreeNode {
    /**
     * A new node has id "0", the root. The class has no setter for id or parentId.
     */
    protected String id = "0";
    protected String name;
    protected String parentId;
    protected int level;
    protected List<TreeNode> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The live list is returned, so changes made through it change the tree.
     */
    public List<TreeNode> getChildren() {
        return children;
    }

    /**
     * The child's parentId and level are not set here; the caller keeps them in step.
     */
    public void addChild(TreeNode child) {
        children.add(child);
    }
}
