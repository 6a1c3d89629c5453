package com.syratec.inf.report.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A selected column of a report definition: the field's name (optionally with its table), its
 * alias, its aggregate and the total functions of its column.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SQLSelFieldInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These public fields are read and written directly by XML field access.
	 */
	public String name;
	public String table;
	public String alias;
	public TotalRowFunction aggregate;
	public List<TotalRowFunction> columnTotalFunctions;

	/** For XML reading. */
	private SQLSelFieldInfo() {
	}

	public SQLSelFieldInfo(String name) {
		this.name = name;
	}

	public SQLSelFieldInfo(SQLSelFieldInfo other) {
		this.name = other.name;
		this.table = other.table;
		this.alias = other.alias;
		this.aggregate = other.aggregate;
		// The list is copied, so the copy's total functions can change without touching the
		// original; the enum items themselves are shared.
		this.columnTotalFunctions = other.columnTotalFunctions == null ? null
				: new ArrayList<TotalRowFunction>(other.columnTotalFunctions);
	}

	public boolean hasAggregate() {
		// NO_FUNCTION counts as no aggregate, the same as null.
		return aggregate != null && aggregate != TotalRowFunction.NO_FUNCTION;
	}

	/** "t.col" was first read as a field named t: t becomes the table and col the name. */
	public void swapTableAndField(String fieldName) {
		// Example: "t.col" was read as name "t"; swapTableAndField("col") then gives table "t" and
		// name "col".
		this.table = this.name;
		this.name = fieldName;
	}

	@Override
	public String toString() {
		// Example: table t, name col, alias c and aggregate SUM give "t.col as c [SUM]".
		return (table == null ? "" : table + ".") + name + (alias == null ? "" : " as " + alias)
				+ (hasAggregate() ? " [" + aggregate + "]" : "");
	}
}
