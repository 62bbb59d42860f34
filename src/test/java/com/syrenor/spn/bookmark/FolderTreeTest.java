/*
 * Builds a FolderTree from three folders, two with parent id 0 and one under folder 7. It checks
 * the root's id and child count, and that the root's first child is named Website Collection. It
 * also checks that folder 7's child is the very node passed in for folder 8 and that folder 9 has
 * no children. It is plain JUnit with no Android runtime.
 */
package com.syrenor.spn.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class FolderTreeTest {

    /**
     * Fills only id, parentId and name; no children are set.
     */
    private static TreeNode folder(String id, String parentId, String name) {
        TreeNode node = new TreeNode();
        node.id = id;
        node.parentId = parentId;
        node.name = name;
        return node;
    }

    @Test
    public void foldersHangUnderTheirParentsAndTopLevelUnderTheRoot() {
        // LinkedHashMap keeps insertion order, so the order in which the tree reads the folders is
        // fixed.
        Map<String, TreeNode> folders = new LinkedHashMap<>();
        folders.put("7", folder("7", "0", "News"));
        folders.put("8", folder("8", "7", "Sport"));
        folders.put("9", folder("9", "0", "Work"));

        FolderTree tree = new FolderTree(folders);

        TreeNode root = tree.getTree();
        assertEquals("0", root.getId());
        assertEquals(2, root.getChildren().size());
        assertEquals("Website Collection", root.getChildren().get(0).getName());
        // assertSame shows the tree links the given node objects instead of copies.
        assertSame(folders.get("8"), tree.getNodeById("7").getChildren().get(0));
        assertEquals(0, tree.getNodeById("9").getChildren().size());
    }
}
