package com.welnetra.base.collection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;

public class WeightedNodeTest {

    static class Node extends WeightedNode<Node> {
        final ArrayList<int[]> changes = new ArrayList<>();

        @Override
        protected void notifyChange(int type, int... offsets) {
            int[] change = new int[offsets.length + 1];
            change[0] = type;
            System.arraycopy(offsets, 0, change, 1, offsets.length);
            changes.add(change);
        }
    }

    @Test
    public void offsetsCountTheVisibleRowsOfEarlierSiblings() {
        Node root = new Node();
        Node group = new Node();
        Node leaf1 = new Node();
        Node leaf2 = new Node();
        Node last = new Node();
        root.addChild(group);
        root.addChild(last);
        group.addChild(leaf1);
        group.addChild(leaf2);

        // Rows: group, leaf1, leaf2, last.
        assertEquals(4, root.getLastIndex());
        assertEquals(1, root.offsets.get(0));
        assertEquals(4, root.offsets.get(1));
        assertSame(group, root.findNode(0));
        assertSame(leaf2, root.findNode(2));
        assertSame(last, root.findNode(3));
        assertNull(root.findNode(4));

        group.setCollapsed(true);
        assertEquals(2, root.getLastIndex());
        assertEquals(2, root.offsets.get(1));
        assertSame(last, root.findNode(1));
        assertArrayEquals(new int[]{4, 1, 2}, group.changes.get(2));

        group.setCollapsed(false);
        assertArrayEquals(new int[]{3, 1, 2}, group.changes.get(3));
        Node middle = new Node();
        root.insertChild(1, middle);
        assertArrayEquals(new int[]{1, 4, 1}, root.changes.get(2));
        assertSame(last, root.findNode(4));

        root.removeChild(group);
        assertNull(group.parent);
        assertArrayEquals(new int[]{2, 1, 3}, root.changes.get(3));
        assertEquals(2, root.getLastIndex());
        assertSame(middle, root.findNode(0));
    }
}
