/*
 * Stores values in a binary tree of fixed height keyed by the low bits of an int pattern, and
 * finds for a query a value whose pattern holds every query bit plus as few extra bits as
 * possible. Each Node splits on one bit, highest first; the right child keeps that bit in its mask
 * and the left child clears it. As a result each Leaf's mask equals the exact pattern of its
 * values. Searches allow 0, then 1, then more extra bits, and removal prunes emptied subtrees
 * upward.
 */
package com.syratec.inf.maintenance.pool;

import com.syratec.util.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatternSearchTree<TValue> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Result of Entry.remove: whether the value was found and whether the entry is now empty so
     * the parent can drop it; note that the constructor takes emptyNow first.
     */
    enum TreeRemoveResult {

        NOT_FOUND(false, false),
        OK_EMPTY(true, true),
        OK_NOT_EMPTY(false, true);
        private final boolean found;
        private final boolean emptyNow;

        TreeRemoveResult(boolean emptyNow, boolean found) {
            this.emptyNow = emptyNow;
            this.found = found;
        }
    }

    // the root mask has the lowest 'height' bits set
    public PatternSearchTree(int height) {
        Preconditions.checkArgument(height > 0 && height <= 32, "Illegal tree size " + height);
        this.height = height;
        // Height 10 gives root mask 0x3FF; since height is at least 1, the root is always a Node.
        root = (Entry<TValue>) createEntry(this.height, -1 >>> (32 - this.height));

    }

    private static final Logger log = LoggerFactory.getLogger(PatternSearchTree.class);

    public void add(int pattern, TValue value) {
        log.info("add: {}, pattern: {}", value, pattern);
        // addValue gives false for a value already in the target leaf, which leaves size
        // unchanged.
        if (root.addValue(pattern, value)) {
            ++size;
            log.info("added: {}, total: {}", value, size);
        }
    }

    public boolean remove(int pattern, TValue value) {
        // Routing follows the pattern's bits, so only the pattern used when adding reaches the
        // value.
        boolean rt = root.remove(pattern, value).found;
        if (rt) {
            --size;
            log.info("removed: {}, total: {}", value, size);
        }
        return rt;
    }

    /**
     * Takes out and returns a value, trying 0 extra bits first and then more, up to every bit the
     * pattern leaves unset.
     */
    public TValue get(int pattern) {
        // Most extra bits a matching leaf could have: height 10 and pattern 0b101 give 8.
        int unsetBitsNum = height - Integer.bitCount(pattern);
        for (int iDelta = 0; iDelta <= unsetBitsNum; ++iDelta) {
            TValue extendedValue = root.findValue(pattern, iDelta);
            if (extendedValue != null) {
                return extendedValue;
            }
        }
        return null;
    }

    /**
     * Shared shape of inner nodes and leaves; delta is the exact number of extra bits a matching
     * leaf must have beyond the pattern.
     */
    private abstract class Entry<TVal> implements Serializable {
        public abstract TVal findValue(int pattern, int delta);

        public abstract Leaf<TVal> findLeaf(int pattern, int delta);

        protected void tab(StringBuilder sb, int n) {
            sb.append("\n");
            while (n-- != 0) {
                sb.append("+---");
            }
        }

        abstract void print(StringBuilder sb, int depth);

        public abstract boolean addValue(int pattern, TVal value);

        public abstract TreeRemoveResult remove(int pattern, TVal value);

        public abstract void visit(PatternSearchTreeVisitor<TVal> visitor);
    }

    private class Leaf<TValue> extends Entry<TValue> {

        /**
         * Values stored under exactly this mask, in insertion order and without duplicates.
         */
        private final Collection<TValue> data;
        private final int mask;

        Leaf(int mask) {
            this.mask = mask;
            data = Lists.newArrayList();
            Preconditions.checkNotNull(data);
        }

        @Override
        public boolean addValue(int pattern, TValue value) {
            if (data.contains(value)) {
                return false;
            }
            return data.add(value);
        }

        @Override
        public TreeRemoveResult remove(int pattern, TValue value) {
            if (data.remove(value)) {
                return data.isEmpty() ? TreeRemoveResult.OK_EMPTY : TreeRemoveResult.OK_NOT_EMPTY;
            } else {
                return TreeRemoveResult.NOT_FOUND;
            }
        }

        @Override
        public void print(StringBuilder sb, int depth) {
            tab(sb, depth);
            sb.append("value=").append(Integer.toBinaryString(mask))
                    .append(" data: ").append(data);
        }

        /**
         * Takes out the oldest value; the leaf stays in the tree even when this empties it, which
         * is why findLeaf skips empty leaves.
         */
        TValue getValue() {
            if (data.isEmpty()) {
                return null;
            }
            Iterator<TValue> it = data.iterator();
            TValue rt = it.next();
            it.remove();
            return rt;
        }

        @Override
        public TValue findValue(int pattern, int delta) {
            Preconditions.checkArgument(delta == 0);
            // A leaf matches only if its mask covers every bit of the pattern.
            if ((mask & pattern) != pattern) {
                return null;
            }
            return getValue();
        }

        @Override
        public Leaf<TValue> findLeaf(int pattern, int delta) {
            Preconditions.checkArgument(delta == 0);
            if ((mask & pattern) != pattern) {
                return null;
            }
            if (data.isEmpty()) {
                return null;
            }
            return this;
        }

        @Override
        public void visit(PatternSearchTreeVisitor<TValue> visitor) {
            for (TValue value : data) {
                visitor.visit(mask, value);
            }
        }
    }

    private class Node<TValue> extends Entry<TValue> {

        private int mask;
        /**
         * discriminator is the bit tested here, 1 << (level - 1); level also bounds how many extra
         * bits can still be added below this node.
         */
        private final int discriminator;
        private final int level;
        private Entry<TValue> left;
        private Entry<TValue> right;

        Node(int level, int mask) {
            super();
            int nextLevel = level - 1;
            this.level = level;
            this.mask = mask;
            discriminator = 1 << nextLevel;
            // Right children inherit the parent mask and left children clear only the parent's
            // bit, which is higher, so this bit is always still set.
            Preconditions.checkState((mask & discriminator) != 0);
        }

        private boolean toRight(int pattern) {
            return (pattern & this.discriminator) != 0;
        }

        @Override
        public boolean addValue(int pattern, TValue tValue) {
            if (toRight(pattern)) {
                if (right == null) {
                    right = createEntry(level - 1, this.mask);
                }
                return right.addValue(pattern, tValue);
            } else {
                if (left == null) {
                    int nextLevel = level - 1;
                    // Left means this bit is 0, so it is cleared from the child's mask.
                    left = createEntry(nextLevel, this.mask & (~(1 << nextLevel)));
                }
                return left.addValue(pattern, tValue);
            }
        }

        private TreeRemoveResult removeFromChild(int pattern, TValue value, Entry<TValue> child) {
            if (child == null) {
                return TreeRemoveResult.NOT_FOUND;
            }
            return child.remove(pattern, value);
        }

        @Override
        public TreeRemoveResult remove(int pattern, TValue value) {
            TreeRemoveResult rt;
            if (toRight(pattern)) {
                rt = removeFromChild(pattern, value, right);
                if (rt.emptyNow) {
                    right = null;
                }
            } else {
                rt = removeFromChild(pattern, value, left);
                if (rt.emptyNow) {
                    left = null;
                }
            }
            // Emptiness is reported upward only when both children are gone, so each ancestor
            // prunes only a fully empty subtree.
            if (rt.emptyNow && (left != null || right != null)) {
                rt = TreeRemoveResult.OK_NOT_EMPTY;
            }
            return rt;
        }

        @Override
        public void print(StringBuilder sb, int depth) {

            tab(sb, depth);
            sb.append("Level: ").append(level);
            if (left != null) {
                left.print(sb, depth + 1);
            }
            if (right != null) {
                right.print(sb, depth + 1);
            }
        }

        /**
         * Left first, so among leaves with the same number of extra bits those with this bit clear
         * are preferred.
         */
        private Leaf<TValue> findInChildren(int pattern, int leftDelta, int rightDelta) {
            Leaf<TValue> leftVal = findInChild(pattern, leftDelta, left);
            if (leftVal != null) {
                return leftVal;
            }
            return findInChild(pattern, rightDelta, right);
        }

        private Leaf<TValue> findInChild(int pattern, int delta, Entry<TValue> child) {
            if (child == null) {
                return null;
            }
            return child.findLeaf(pattern, delta);
        }

        @Override
        public TValue findValue(int pattern, int delta) {
            Leaf<TValue> leaf = findLeaf(pattern, delta);
            if (leaf == null) {
                return null;
            }
            return leaf.findValue(pattern, 0);
        }

        @Override
        public Leaf<TValue> findLeaf(int pattern, final int delta) {
            // The node mask is the set of bits still possible below it; a pattern bit outside it
            // cannot be matched.
            if ((pattern & this.mask) != pattern) {
                return null;
            }
            // Fewer than delta bits remain below, so exactly delta extra bits cannot be reached.
            if (delta > level) {
                return null;
            }
            boolean isDiscBitSetInPattern = (this.discriminator & pattern) != 0;

            if (delta == 0) {
                if (isDiscBitSetInPattern) {
                    return findInChild(pattern, 0, right);
                } else {
                    return findInChild(pattern, 0, left);
                }
            } else {
                if (isDiscBitSetInPattern) {
                    // A set bit must stay set, so all extra bits must come from the level - 1 bits
                    // below; delta < level checks that there is room.
                    return delta < level ? findInChild(pattern, delta, right) : null;
                } else {
                    // For a clear bit, either leave it clear and keep delta, or set it as one
                    // extra bit and pass delta - 1; when delta equals level every remaining bit
                    // must be set, so only right is left. Example with height 3, pattern 010 and
                    // delta 1: the root goes left, the bit-1 node goes right, and the bit-0 node
                    // must go right, reaching leaf 011 before 110.
                    return delta < level ? findInChildren(pattern, delta, delta - 1)
                            : findInChild(pattern, delta - 1, right);
                }
            }
        }

        @Override
        public void visit(PatternSearchTreeVisitor<TValue> visitor) {
            if (left != null) {
                left.visit(visitor);
            }
            if (right != null) {
                right.visit(visitor);
            }
        }
    }

    <TVal> Entry<TVal> createEntry(int level, int mask) {
        if (level == 0) {
            // Level 0 lies below the last split bit, so the mask is then a complete leaf pattern.
            return new Leaf(mask);
        } else {
            return new Node(level, mask);
        }
    }

    private Entry<TValue> root;
    private int size;
    private int height;

    /**
     * Like get, but locates the leaf first and then takes its oldest value.
     */
    public TValue findValue(int pattern) {
        int unsetBitsNum = height - Integer.bitCount(pattern);
        for (int iDelta = 0; iDelta <= unsetBitsNum; ++iDelta) {
            Leaf<TValue> extendedValue = root.findLeaf(pattern, iDelta);
            if (extendedValue != null) {
                return extendedValue.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the leaf mask with the value taken, so the caller learns the value's stored pattern;
     * size drops by one for the removed value.
     */
    public Pair<Integer, TValue> findValueWithType(int pattern) {
        int unsetBitsNum = height - Integer.bitCount(pattern);
        for (int iDelta = 0; iDelta <= unsetBitsNum; ++iDelta) {
            Leaf<TValue> leaf = root.findLeaf(pattern, iDelta);
            if (leaf != null) {
                TValue val = leaf.getValue();
                --size;
                return Pair.make(leaf.mask, val);
            }
        }
        return null;
    }

    public void visit(PatternSearchTreeVisitor<TValue> visitor) {
        // Leaves are reached left before right at every level, i.e. in increasing mask order.
        root.visit(visitor);
    }

    public int size() {
        return size;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        root.print(sb, 0);
        return sb.toString();
    }
}
