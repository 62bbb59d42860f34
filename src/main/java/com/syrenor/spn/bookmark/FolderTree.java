/*
 * Links nodes keyed by id into a tree under a fresh root. A node becomes a child of the root when
 * its parentId equals the root's id, and a child of any map node whose id equals its parentId.
 * Every node, linked or not, is also indexed by id for getNodeById.
 */
package com.syrenor.spn.bookmark;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Builds a folder tree from nodes keyed by id.
public class FolderTree {
    private Map<String, ? extends TreeNode> treeMap;

    private Map<String, TreeNode> tree = new HashMap<String, TreeNode>();

    public FolderTree(Map<String, ? extends TreeNode> treeMap) {
        this.treeMap = treeMap;
        buildTree();
    }

    private void buildTree() {
        Set<? extends Map.Entry<String, ? extends TreeNode>> nodes = treeMap.entrySet();
        TreeNode root = new TreeNode();
        tree.put(root.getId(), root);
        for (Map.Entry<String, ? extends TreeNode> entry : nodes) {
            TreeNode node = entry.getValue();
            String parentId = node.getParentId();

            // Top-level nodes titled "News" are renamed "Website Collection" in place, on the
            // caller's own nodes.
            if ("0".equals(parentId)) {
                if ("News".equals(node.getName())) {
                    node.setName("Website Collection");
                }
            }

            if (root.getId().equals(parentId)) {
                root.addChild(node);
            }
            // A node whose parent is absent from the map is still indexed but hangs under no root,
            // as with children of a filtered-out folder.
            TreeNode parentNode = treeMap.get(parentId);
            if (parentNode != null) {
                parentNode.addChild(node);
            }
            tree.put(node.getId(), node);
        }
    }

    public TreeNode getTree() {
        // Prefers the node with id "0". Otherwise it falls back to the node with the smallest
        // numeric id, so "5" wins over "12"; ids must parse as longs for this.
        TreeNode tree = this.tree.get("0");
        if (tree != null)
            return tree;
        Set<Map.Entry<String, TreeNode>> allnodes = this.tree.entrySet();
        if (allnodes == null || allnodes.size() == 0)
            return null;
        Map.Entry<String, TreeNode> result = Collections
                .min(allnodes, new Comparator<Map.Entry<String, ? extends TreeNode>>() {
                    @Override
                    public int compare(Map.Entry<String, ? extends TreeNode> o1,
                                       Map.Entry<String, ? extends TreeNode> o2) {

                        return Long.compare(Long.valueOf(o1.getValue().getId()), Long.valueOf(o2.getValue().getId()));
                    }
                });
        return result.getValue();
    }

    public TreeNode getNodeById(String id) {
        return tree.get(id);
    }
}
