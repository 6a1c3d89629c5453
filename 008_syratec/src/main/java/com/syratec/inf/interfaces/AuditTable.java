/*
 * A meta table that records event values and reports failures as AuditException.
 */
package com.syratec.inf.interfaces;

public interface AuditTable extends MetaTable {
    public void add(EventValue val) throws AuditException;
}
