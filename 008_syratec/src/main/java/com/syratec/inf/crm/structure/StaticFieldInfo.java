/*
 * Read-only view of a predefined field: name, index, ordering, flags, data type.
 */
package com.syratec.inf.crm.structure;

public interface StaticFieldInfo {

    String getName();
    byte getIndex();
    byte getSequenceOrder();
    long getFlags();
    byte getDataTypeId();
	
}
