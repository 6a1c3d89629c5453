/*
 * Receives each stored value with its leaf mask while PatternSearchTree.visit walks the tree.
 */
package com.syratec.inf.maintenance.pool;

public interface PatternSearchTreeVisitor<TValue> {
    void visit(int pattern, TValue value);
}
